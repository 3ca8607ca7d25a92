/*
 * Fetches the country list for the inherited show. When the response has an entry for the show's
 * event number, it writes that entry to countrylist.json and turns event sync on. Otherwise it
 * only records an error status with the trace.
 */
package app.sync;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.google.firebase.perf.metrics.Trace;

import analytics.Traces;

import json.JsonMap;

public class CountriesListRequest extends CallbackWebActionRequest {

    public CountriesListRequest() {
        loadFromCursor(ManagedObjectContext.getInstance().findWebActionServlet("getCountriesList", show));
    }


    @Override
    public void onSuccess(Object payload) {
        Trace trace = analytics.Traces.startClassResponseTrace(this.getClass());
        super.onSuccess(payload);
        JsonMap rootMap = (JsonMap) payload;
        Traces.StatusCode status;
        // A payload without a "response" key is a data error. A response that is present but null,
        // or one with no event entry, is a dictionary error.
        if(rootMap.containsKey("response")){
            JsonMap response = (JsonMap) rootMap.get("response");
            if (response != null) {
                // A missing entry for the event key counts as a dictionary error.
                JsonMap responseMap = (JsonMap) response.get(show.getEventNumber() + "");
                if (responseMap != null) {
                    ExhibitorApp.writeObjectToFile(ExhibitorApp.getContext(), "countrylist.json", responseMap);
                    ExhibitorApp.setEventSyncEnabled(true);
                    status = Traces.StatusCode.getCodeSuccess();
                } else {
                    status = Traces.StatusCode.getCodeResponseDicError();
                }
            }else{
                status = Traces.StatusCode.getCodeResponseDicError();
            }
        }else{
            status = Traces.StatusCode.getCodeResponseDataError();
        }
        logTraceEvent(status, trace);
    }
}
