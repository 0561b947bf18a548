/*
 * Sends the channel statistics report as an asynchronous HTTP request and acts as its own
 * listener. A SUCCESS reply sets the statistics state, which stops SurdocActivity from sending the
 * report on later launches. Only the result callback has any behaviour.
 */
package com.jd.surdoc.analysis;

import android.content.Context;
import android.util.Log;

import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.DefaultHttpConfig;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.IHttpListener;
import com.jd.surdoc.services.http.RequestControl;
import com.jd.util.SurdocLog;

public class AnalysisChannelController implements IHttpListener {
	public static final String TAG = "AnalysisController";
	
	private Context context = null;
	private AnalysisChannelResult analysisChannelResult = null;
	/**
	 * Limits the catch block to one retry per controller instance; the flag is never reset.
	 */
	private boolean retried = false;
	
	public AnalysisChannelController(Context context){
		this.context = context;
	}
	
	/**
	 * Only exceptions thrown while building or dispatching the request reach the catch; the reply
	 * arrives later through onRequestResult.
	 */
	public void send_Channel(String uuid,String channel){
		try{
			AnalysisChannelParameters analysisChannelParameters = new AnalysisChannelParameters(context);
			analysisChannelParameters.setId(uuid);
			analysisChannelParameters.setChannel(channel);
			AnalysisChannelRequest analysisChannelRequest = new AnalysisChannelRequest(analysisChannelParameters);
			ServiceContainer.getInstance().getHttpHandler(new DefaultHttpConfig())
					.doRequest(analysisChannelRequest, this);
			Log.d("send_Channel", "send_Channel1");
		}catch (Exception e) {
			SurdocLog.e(TAG, e.getMessage());
			e.printStackTrace();
			// one retry here; a later start sends again while the report is not acknowledged
			if (!retried) {
				retried = true;
				send_Channel(uuid,channel);
			}
			Log.d("send_Channel", "send_Channel2");
		}
	}
	
	

	@Override
	public void onRequestStart() {
	}

	@Override
	public void onRequestUpdateProgress(int percent) {
	}

	@Override
	public void onRequestResult(HttpResult result) {
		// The cast assumes the handler delivers an AnalysisChannelResult for this request.
		analysisChannelResult = (AnalysisChannelResult)result;
		Log.d("send_Channel", "send_Channel&" + analysisChannelResult.getCode());
		// A non-success reply is only logged; the state stays unset, so the next launch sends
		// again.
		if (!analysisChannelResult.getCode().equals(AnalysisChannelResult.SUCCESS))
		{
			Log.d("send_Channel", "send_Channel3");
			
		}else{
			Log.d("send_Channel", "send_Channel_success");
			ServiceContainer.getInstance().getAppStateService().setStatisticsState(context);
		}
	}

	@Override
	public void onRequestError(Exception e) {
	}

	@Override
	public void onRequestComplete() {
	}

	@Override
	public void onRequestCancelled() {
	}

	@Override
	public void onRequestGetControl(RequestControl control) {
	}

}
