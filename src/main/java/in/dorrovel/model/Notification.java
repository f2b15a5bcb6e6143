package in.dorrovel.model;

public class Notification
{
	public String notificationFrom;

	public String notificationText;

	public String notificationTime;

	/**
	 * All three values are plain strings, and notificationTime is not parsed here.
	 */
	public Notification(String notificationFrom, String notificationText, String notificationTime)
	{
		this.notificationFrom = notificationFrom;
		this.notificationText = notificationText;
		this.notificationTime = notificationTime;
	}
}
