/*
 * Builds the activation-count check for an event, by activation code or by show id, with optional
 * device parameters. A no-content reply postpones later web service calls, either for the show or
 * app-wide depending on markNoShow. A successful reply only logs a trace status taken from the
 * inherited succeeded flag.
 */
package app.sync;

import android.text.TextUtils;

import analytics.Traces;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.util.AppLogger;
import com.dranovio.exhibitor.TimeUtils;
import com.google.firebase.perf.metrics.Trace;

import java.util.Date;

public class WebServiceCheck extends CallbackWebActionRequest {
	/**
	 * Set by markNoShow, which has to happen before the no-content reply for the app-wide delay to
	 * apply.
	 */
	boolean noShow = false;

	public WebServiceCheck(String eventNumber, String activationCode, boolean pendingRetry) {
		// The activation code is used only when both values are non-empty and the event number
		// contains a digit. For example, "AB12" with a code uses the code, while "ABC" falls back
		// to the show id.
		if(TextUtils.isEmpty(activationCode) || TextUtils.isEmpty(eventNumber) || !eventNumber.matches(".*\\d+.*")) {
			initWithShowId(eventNumber);
		} else {
			initWithActivationCode(eventNumber, activationCode);
		}

		setPath(ManagedObjectContext.getInstance().findWebActionServletName("webServicePath", eventNumber, activationCode));
		setAction(ManagedObjectContext.getInstance().findWebActionServletName("activationCount", eventNumber, activationCode));
		this.pendingRetry = pendingRetry;
	}

	public void setActivationType(String activationType) {
		setDeviceParam("activation_type", activationType);
	}

	public void setAssetId(String assetId) {
		setDeviceParam("asset_id", assetId);
	}

	public void setBadgeId(String badgeId) {
		setDeviceParam("badge_id", badgeId);
	}

	// Postpones further web service calls: for the show by its cool-down time, without a show by ten minutes.
	@Override
	public void onNoContent(){
		AppLogger.debug("WebServiceCheck", getAction() + "*act***disable*****webservice" + getAction());
		long cuttentTime = TimeUtils.getCalendar().getTime().getTime();
		long timeDiff = 0;
		if (!noShow) {
			AppLogger.debug("WebServiceCheck", "**act**disable**for****current show***webservice");
			// Minutes become milliseconds, so a cool-down of 5 adds 300000 to now. The length is
			// read from the current show but stored on this request's show.
			timeDiff = ExhibitorApp.getCurrentShow().getCoolDownTime() * 60000;
			Date date = TimeUtils.getDate(cuttentTime + timeDiff);
			show.setWebserviceCallDate(date);
			show.setRecordDirty(true);
			ManagedObjectContext.getInstance().save();
		} else {
			AppLogger.debug("WebServiceCheck", "**act**disable**for****No show***webservice");
			// Ten minutes, or 600000 ms, kept in the app rather than on a show.
			timeDiff =  10 * 60000;
			ExhibitorApp.setCallWebserviceTime(cuttentTime + timeDiff);
		}
		AppLogger.debug("WebServiceCheck", "**act**disable**for*******currentTime" + cuttentTime);
		AppLogger.debug("WebServiceCheck", "**act**disable**for*****timeDiff" + timeDiff);
		AppLogger.debug("WebServiceCheck", "**act**disable**for******webservice" + (cuttentTime + timeDiff));
	}

	public void markNoShow() {
		this.noShow = true;
	}

	public void setRentedDevice(boolean rentedDevice) {
		setDeviceParam("rented_device", rentedDevice);
	}

	@Override
	public void onSuccess(Object payload) {
		Trace trace = analytics.Traces.startClassResponseTrace(this.getClass());
		super.onSuccess(payload);
		logTraceEvent(succeeded? Traces.StatusCode.getCodeSuccess() : Traces.StatusCode.getCodeResponseSuccessFalse(), trace);
	}
}
