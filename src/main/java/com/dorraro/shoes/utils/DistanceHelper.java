/*
 * Stateless haversine computation: the inputs are degrees, the output is kilometres.
 */
package com.dorraro.shoes.utils;

public class DistanceHelper {
	private static final double EARTH_RADIUS_KM = 6371.0088;

	/** Great-circle distance in km between two points in degrees (haversine). */
	public static double getAccurateDistance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		// atan2 form; two points one degree of latitude apart on the same meridian come out at
		// about 111.2 km.
		return 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
