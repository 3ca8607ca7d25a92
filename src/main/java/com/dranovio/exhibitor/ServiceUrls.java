/*
 * Keeps one shared set of three service URIs, which loadUris builds from string resources. The
 * servlet URI prefers the stored host entry address. When none is stored, it takes the resource
 * value and also saves it as the host address. The getters return null until loadUris has run.
 */
package com.dranovio.exhibitor;

import android.content.Context;
import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Holds the web service, servlet and update service URIs, loaded from the string resources
 * or, for the servlet, from the stored host entry address.
 */
public class ServiceUrls {

    private static ServiceUrls instance = new ServiceUrls();

    private URI webServiceUri;
    private URI servletUri;
    private URI updateServiceUri;

    private ServiceUrls() {}

    public static ServiceUrls getInstance() {
        return instance;
    }

    public URI getServletUri() {
        return servletUri;
    }

    public URI getUpdateServiceUri() {
        return updateServiceUri;
    }

    public void loadUris() {
        Context context = ExhibitorApp.getContext();
        try {
            webServiceUri = new URI(context.getString(R.string.webServiceURL));
            // Only an empty or null stored address falls back to the resource value.
            if(TextUtils.isEmpty(ExhibitorApp.getHostEntryAddress())) {
                servletUri = new URI(context.getString(R.string.servletURL));
                ExhibitorApp.setHostEntryAddress(context.getString(R.string.servletURL));
            } else {
                servletUri = new URI(ExhibitorApp.getHostEntryAddress());
            }
            updateServiceUri = new URI(context.getString(R.string.updateServiceURL));

        } catch (URISyntaxException e) {
            // A bad URI is logged and swallowed, so fields assigned before it hold new values and
            // later ones keep their previous values.
            e.printStackTrace();
        }

    }
}
