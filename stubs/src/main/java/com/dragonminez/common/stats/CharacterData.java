// Stand-in for DragonMineZ's character: the form slot and the stack form slot.
package com.dragonminez.common.stats;

import net.minecraft.server.level.ServerPlayer;

public class CharacterData {

    /** One form slot: its active form and group ("" in base form), selected group and previous-form record. */
    public static class Slot {
        public String form = "";
        public String group = "";
        public String selectedGroup = "";
        public boolean hasPreviousRecord;
        public String previousForm = "";
        public String previousGroup = "";

        public void clear() {
            form = "";
            group = "";
        }
    }

    public final Slot forms = new Slot();
    public final Slot stackForms = new Slot();

    public String getActiveForm() {
        return forms.form;
    }

    public String getActiveFormGroup() {
        return forms.group;
    }

    public void clearActiveForm(ServerPlayer player) {
        forms.clear();
    }

    public boolean isHasPreviousFormRecord() {
        return forms.hasPreviousRecord;
    }

    public String getPreviousForm() {
        return forms.previousForm;
    }

    public String getPreviousFormGroup() {
        return forms.previousGroup;
    }

    public boolean hasActiveStackForm() {
        return !stackForms.form.isEmpty();
    }

    public String getActiveStackForm() {
        return stackForms.form;
    }

    public String getActiveStackFormGroup() {
        return stackForms.group;
    }

    public String getSelectedStackFormGroup() {
        return stackForms.selectedGroup;
    }

    public void clearActiveStackForm(ServerPlayer player) {
        stackForms.clear();
    }

    public boolean isHasPreviousStackFormRecord() {
        return stackForms.hasPreviousRecord;
    }

    public String getPreviousStackForm() {
        return stackForms.previousForm;
    }

    public String getPreviousStackFormGroup() {
        return stackForms.previousGroup;
    }
}
