/*
 * Public fields for one user's account and profile: gender and isShare are booleans, birthday is a
 * java.sql.Date, and the rest are strings.
 */
package org.yp.jiepao;

import java.sql.Date;

public class UserInfo
{
	public String userId;
	public String registerMail;
	public String userName;
	public String pwd;
	public boolean gender;
	public Date birthday;
	public String weight;
	public String city;
	public String totalDistance;
	public String totalDuration;
	public boolean isShare;
	public String latlng;
}
