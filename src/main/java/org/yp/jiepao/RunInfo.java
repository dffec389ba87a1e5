/*
 * A run record for one user, holding start time, distance, duration and calories, all kept as
 * strings with get and set pairs and no checks or conversions.
 */
package org.yp.jiepao;

public class RunInfo
{
	private String userId;
	private String startTime;
	private String distance;
	private String duration;
	private String calorie;

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public void setStartTime(String startTime)
	{
		this.startTime = startTime;
	}

	public String getDistance()
	{
		return distance;
	}

	public void setDistance(String distance)
	{
		this.distance = distance;
	}

	public String getDuration()
	{
		return duration;
	}

	public void setDuration(String duration)
	{
		this.duration = duration;
	}

	public String getCalorie()
	{
		return calorie;
	}

	public void setCalorie(String calorie)
	{
		this.calorie = calorie;
	}
}
