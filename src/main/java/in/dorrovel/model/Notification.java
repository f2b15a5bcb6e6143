/*
 * Holds who a notification is from, its text and its time as strings, all set by its single
 * constructor.
 */
package in.dorrovel.model;

public class Notification
{
	public String notificationFrom;

	public String notificationText;

	public String notificationTime;

	public Notification(String notificationFrom, String notificationText, String notificationTime)
	{
		this.notificationFrom = notificationFrom;
		this.notificationText = notificationText;
		this.notificationTime = notificationTime;
	}
}
