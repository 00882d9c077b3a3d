/*
 * Wraps a list of RewardItem entries under the field name adtask.
 */
package com.syvitia.note.core.module.note.model;

import java.util.ArrayList;

public class AdTaskRs {
    public ArrayList<RewardItem> adtask;
}
