package in.dorrovel.model;

public class DayTiming
{
	public String day;

	public String time;

	public boolean isToday;


	/**
	 * The constructor does not set isToday, so it stays false until assigned.
	 */
	public DayTiming(String day, String time)
	{
		this.day = day;
		this.time = time;
	}
}
