/*
 * Wraps a list of GuideInfo entries under the field name guide; the list stays null until set.
 */
package com.syvitia.note.core.module.note.model;

import java.util.List;

public class NoteGuideInfoRs {
    private List<GuideInfo> guide;

    public List<GuideInfo> getGuide() {
        return guide;
    }

    public void setGuide(List<GuideInfo> guide) {
        this.guide = guide;
    }
}
