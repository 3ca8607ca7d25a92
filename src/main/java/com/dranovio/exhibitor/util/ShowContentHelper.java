package com.dranovio.exhibitor.util;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.Show;

import java.util.ArrayList;
import java.util.List;

/**
 * The content types the current show has enabled, in list order: literature ("pdf"), press
 * releases ("prs") and videos ("video"). The content screens show one group per enabled type.
 */
public final class ShowContentHelper {

    private ShowContentHelper() {
    }

    private static List<String> enabledContentTypes() {
        List<String> types = new ArrayList<>();
        Show show = ExhibitorApp.getCurrentShow();
        if (show != null) {
            if (show.isLiteratureEnabled()) {
                types.add("pdf");
            }
            if (show.isPressReleaseEnabled()) {
                types.add("prs");
            }
            if (show.getVideoEnabled() == 1) {
                types.add("video");
            }
        }
        return types;
    }

    public static int countEnabledContentTypes() {
        return enabledContentTypes().size();
    }

    /** The type of group position (0 to countEnabledContentTypes() - 1). */
    public static String contentTypeAt(int position) {
        return enabledContentTypes().get(position);
    }
}
