// Stand-in for DragonMineZ's form ordering: which form comes next or before, and moving a slot there.
package com.dragonminez.common.util;

import com.dragonminez.common.config.FormConfig;
import com.dragonminez.common.config.FormConfig.FormData;
import com.dragonminez.common.stats.CharacterData.Slot;
import com.dragonminez.common.stats.StatsData;

import java.util.List;

public final class TransformationsHelper {

    private TransformationsHelper() {}

    public static String getTransformTargetGroup(StatsData data) {
        return targetGroup(data.getCharacter().forms);
    }

    public static FormData getNextAvailableForm(StatsData data) {
        return next(data.getCharacter().forms);
    }

    public static FormData getNextAvailableStackForm(StatsData data) {
        return next(data.getCharacter().stackForms);
    }

    public static FormData getPreviousForm(StatsData data) {
        return previous(data.getCharacter().forms);
    }

    public static FormData getPreviousStackForm(StatsData data) {
        return previous(data.getCharacter().stackForms);
    }

    /** The active group while in a form, else the selected group. */
    private static String targetGroup(Slot slot) {
        return slot.form.isEmpty() ? slot.selectedGroup : slot.group;
    }

    /** The form after the active one (the first from base), null past the last or for an unknown group. */
    private static FormData next(Slot slot) {
        List<String> forms = FormConfig.getGroup(targetGroup(slot));
        int index = forms == null ? -1 : forms.indexOf(slot.form) + 1;
        return index >= 0 && index < forms.size() ? new FormData(forms.get(index)) : null;
    }

    /** The form before the active one in its group, null from the first. */
    private static FormData previous(Slot slot) {
        List<String> forms = FormConfig.getGroup(slot.group);
        int index = forms == null ? -1 : forms.indexOf(slot.form);
        return index > 0 ? new FormData(forms.get(index - 1)) : null;
    }

    /** Moves to the next form, recording the form left; false when there is none. */
    public static boolean transform(Slot slot) {
        FormData next = next(slot);
        if (next == null) return false;
        slot.hasPreviousRecord = true;
        slot.previousForm = slot.form;
        slot.previousGroup = slot.group;
        slot.group = targetGroup(slot);
        slot.form = next.getName();
        return true;
    }

    /** Goes to the recorded form, else the previous form in the group, else to base. */
    public static void descend(Slot slot) {
        if (slot.hasPreviousRecord) {
            slot.form = slot.previousForm;
            slot.group = slot.previousGroup;
            slot.hasPreviousRecord = false;
            return;
        }
        FormData previous = previous(slot);
        if (previous != null) {
            slot.form = previous.getName();
        } else {
            slot.clear();
        }
    }
}
