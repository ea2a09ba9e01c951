/*
 * Stand-in for the Baidu map SDK's MKDrivingRouteResult (com.baidu.mapapi.search): the real SDK is
 * not part of this build. What MKSearch.drivingSearch answers with.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKDrivingRouteResult {

	private final MKPlanNode mStart;
	private final MKPlanNode mEnd;
	private final List<MKRoutePlan> mPlans = new ArrayList<MKRoutePlan>();
	private final MKRouteAddrResult mAddrResult = new MKRouteAddrResult();

	MKDrivingRouteResult(MKPlanNode start, MKPlanNode end, MKRoutePlan plan) {
		mStart = start;
		mEnd = end;
		mPlans.add(plan);
	}

	public MKPlanNode getStart() {
		return mStart;
	}

	public MKPlanNode getEnd() {
		return mEnd;
	}

	public MKRoutePlan getPlan(int index) {
		return mPlans.get(index);
	}

	public int getNumPlan() {
		return mPlans.size();
	}

	/** Candidate places for an ambiguous start or end: empty here (see MKRouteAddrResult). */
	public MKRouteAddrResult getAddrResult() {
		return mAddrResult;
	}
}
