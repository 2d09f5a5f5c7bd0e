/*
 * Defines three shared dimensions that turn a cube event into a list of key values: the SIM
 * subscription id, the UTC day of each interval the event spans, and a level-23 quadkey of the
 * event's location. The date and quadkey dimensions both split the event with
 * Column.splitByInterval using the same argument 5. Each therefore emits one value per slice, so
 * their lists line up index by index.
 */
package com.v3d.equalcore.internal.storage.cube;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.data.common.EQLocation;
import com.v3d.equalcore.external.manager.result.data.common.EQSim;
import com.v3d.equalcore.internal.cube.Column;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.utils.quadkey.QuadKeyUtils;

import java.util.TimeZone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class CubeDimensions
{
	/** Dimension holding subscription identifier */
	public static final Dimension<Long> subscriptionIdDimension = new Dimension<Long>("SUBSCRIPTION_ID", -1L)
	{
		// Returns one value for EQCommonData events: the subscription id, or -1 when the SIM or
		// its id is missing. Any other event type gets an empty list.
		@Override
		public List<Long> getValues(CubeEvent cubeEvent) {
			List<Long> tList = new ArrayList<>(1);

			//Binding data
			if (cubeEvent instanceof EQCommonData)
			{
				EQCommonData commonData = (EQCommonData) cubeEvent;

				//Get subscription id
				EQSim sim = commonData.getSim();
				if (sim != null && sim.getSubscriptionId() != null)
				{
					tList.add((long) sim.getSubscriptionId());
				}
				else
				{
					tList.add(-1L);
				}
			}
			return tList;
		}
	};

	/** Dimension holding date event */
	public static final Dimension<Long> dateDimension = new Dimension<Long>("DATE", 0L)
	{
		// The cast is unchecked, so an event that is not EQCommonData throws ClassCastException
		// here.
		@Override
		public List<Long> getValues(CubeEvent cubeEvent) {
			List<Long> tList = new ArrayList<>(1);

			//Binding data
			EQCommonData commonData = (EQCommonData) cubeEvent;

			//Get date
			for (Date date : Column.splitByInterval(commonData.getDate(), commonData.getDuration(), 5).keySet())
			{
				//Compute day
				//Using UTC Instead of local ID
				Calendar calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
				calendar.setTime(date);

				// Truncating to midnight UTC gives every slice in the same UTC day the same key.
				// For example, slices at 23:30 and 00:10 UTC produce two different day values.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				tList.add(calendar.getTimeInMillis());
			}
			return tList;
		}
	};

	/** Dimension holding quadKey given a specific location */
	public static final Dimension<String> quadkeyDimension = new Dimension<String>("QUADKEY", "")
	{
		// Returns null rather than an empty list when latitude and longitude are both within 1e-7
		// of zero, which is treated as having no location.
		@Override
		public List<String> getValues(CubeEvent cubeEvent) {
			List<String> tList = new ArrayList<>(1);

			//Binding data
			EQCommonData commonData = (EQCommonData) cubeEvent;

			//Get splitted data
			Map<Date, Long> splitted = Column.splitByInterval(commonData.getDate(), commonData.getDuration(), 5);

			//Compute day
			EQLocation location = commonData.getLocation();

			//No location
			if (Math.abs(location.getLatitude()) <= 0.0000001 && Math.abs(location.getLongitude()) <= 0.0000001) {
				EQLog.d("CubeHelper", String.format("[%s] Ignoring %s event due to null location. %s", getColumnName(), cubeEvent.getClass().getSimpleName(), cubeEvent));
				return null;
			}

			//Convert location to quadkey
			String quadkey = QuadKeyUtils.toQuadKey(location.getLatitude(), location.getLongitude(), 23);

			//And store
			for (Date ignored : splitted.keySet()) {
				// The same quadkey is added once per slice, so this list is as long as the date
				// dimension's list.
				tList.add(quadkey);
			}
			return tList;
		}
	};

}
