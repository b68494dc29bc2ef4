// Stand-in for DragonMineZ's form config: each group is an ordered list of form names, defined by the host.
package com.dragonminez.common.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FormConfig {

    private static final Map<String, List<String>> GROUPS = new HashMap<>();

    private FormConfig() {}

    public static void defineGroup(String group, List<String> forms) {
        GROUPS.put(group, List.copyOf(forms));
    }

    public static List<String> getGroup(String group) {
        return GROUPS.get(group);
    }

    public record FormData(String name) {
        public String getName() {
            return name;
        }
    }
}
