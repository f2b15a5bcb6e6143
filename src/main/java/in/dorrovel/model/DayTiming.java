/*
 * Pairs a day with its time text; isToday starts false until it is set.
 */
package in.dorrovel.model;

public class DayTiming
{
	public String day;

	public String time;

	public boolean isToday;


	public DayTiming(String day, String time)
	{
		this.day = day;
		this.time = time;
	}
}
