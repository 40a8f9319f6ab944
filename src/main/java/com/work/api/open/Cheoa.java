/*
 * Wraps four named API operations as one shared client. Each method passes the operation name, a
 * request object and a fresh response object to the inherited requestGet, and results reach the
 * caller's listener.
 */
package com.work.api.open;

import com.http.network.listener.OnResultDataListener;
import com.work.api.open.model.BaseResp;
import com.work.api.open.model.GetLatestAppReq;
import com.work.api.open.model.GetLatestAppResp;
import com.work.api.open.model.PutLngLatReq;
import com.work.api.open.model.UpdateRegularInfoStatusByMachineReq;
import com.work.api.open.model.UpdateRegularInfoStatusByMachineResp;

public class Cheoa extends ApiClient {
	private static Cheoa INSTANCE;

	/**
	 * Creates the client on the first call and returns that same object on later calls.
	 */
	public static Cheoa getSession() {
		if (INSTANCE == null) {
			INSTANCE = new Cheoa();
		}
		return INSTANCE;
	}
	//查询最新版本信息
	public void getLatestApp(OnResultDataListener listener) {
		// Needs no caller input, so it sends a newly built request.
		requestGet("appUpdate.getLatestApp",new GetLatestAppReq(),new GetLatestAppResp(),listener);
	}
	//上传定位数据
	public void putLngLat(PutLngLatReq putLngLatReq,OnResultDataListener listener) {
		requestGet("monitor.putLngLat",putLngLatReq,new BaseResp(),listener);
	}

	/**
	 * Sends the same location request type as putLngLat, but to the heartbeat operation.
	 */
	public void putHeart(PutLngLatReq putLngLatReq,OnResultDataListener listener) {
		requestGet("monitor.putHeart",putLngLatReq,new BaseResp(),listener);
	}

	public void updateRegularInfoStatusByMachine(UpdateRegularInfoStatusByMachineReq updateRegularInfoStatusByMachineReq,OnResultDataListener listener) {
		requestGet("passenger.updateRegularInfoStatusByMachine",updateRegularInfoStatusByMachineReq,new UpdateRegularInfoStatusByMachineResp(),listener);
	}
}
