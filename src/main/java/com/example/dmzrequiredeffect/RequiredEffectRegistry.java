package com.example.dmzrequiredeffect;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Scans both global (config/dragonminez/forms) and race-specific
 * (config/dragonminez/races/<race>/forms) folders, reads any "requiredEffect" field from each form
 * JSON file, and stores the mapping so other addon classes can look up the required effect ids for
 * a given group+form. A later file defining the same group+form replaces the earlier entry.
 *
 * Lookup keys are "groupName:formName" in lowercase. The form name is taken from the form's
 * inner "name" field when present, falling back to the outer map key in the "forms" map.
 */
public final class RequiredEffectRegistry {

    // Maps "groupname:formname" -> list of effect id strings (may include a namespace, e.g. "minecraft:regeneration", or just a path)
    private static final Map<String, List<String>> REQUIRED_EFFECTS = new HashMap<>();
    private static boolean loaded = false;

    private RequiredEffectRegistry() {}

    /**
     * Returns the list of required effect id strings for the given group and form, or an empty list
     * if none are configured. The effect id strings are exactly as written in the JSON file
     * (e.g. "minecraft:regeneration"), so callers should resolve them against the mob effect
     * registry rather than comparing namespace and path separately.
     */
    public static List<String> getRequiredEffects(String groupName, String formName) {
        // Null group or form means no requirement, never an exception.
        if (groupName == null || formName == null) return Collections.emptyList();
        // Must build the key exactly as scanFile does, lowercase with a colon, or lookups never
        // match.
        String key = groupName.toLowerCase(Locale.ROOT) + ":" + formName.toLowerCase(Locale.ROOT);
        return REQUIRED_EFFECTS.getOrDefault(key, Collections.emptyList());
    }

    /**
     * Clears any existing cached data and re-reads all form JSON files from the dragonminez config
     * folder, including every race-specific subfolder.
     *
     * @param configDir Forge's config directory
     */
    public static synchronized void reload(Path configDir) {
        // Clearing first drops entries for forms removed from disk; concurrent readers may briefly
        // see an empty map.
        REQUIRED_EFFECTS.clear();
        loaded = false;

        Path dragonminezConfig = configDir.resolve("dragonminez");

        // Global forms folder
        scanFolder(dragonminezConfig.resolve("forms"));

        // Race-specific forms folders (races/<race>/forms)
        Path racesDir = dragonminezConfig.resolve("races");
        // A missing races folder is normal; only the global folder is scanned then.
        if (Files.isDirectory(racesDir)) {
            try (Stream<Path> raceDirs = Files.list(racesDir)) {
                // Each race's forms folder is scanned after the global one, so a race file
                // overrides a global entry with the same key.
                raceDirs.filter(Files::isDirectory)
                        .forEach(raceDir -> scanFolder(raceDir.resolve("forms")));
            } catch (IOException e) {
                System.err.println("[DMZ RequiredEffect Addon] Failed to list races directory: " + e.getMessage());
            }
        }

        // Set only after all folders are scanned, although listing failures still count as loaded.
        loaded = true;
        System.out.println("[DMZ RequiredEffect Addon] Loaded requiredEffect data for " + REQUIRED_EFFECTS.size() + " form(s).");
    }

    public static boolean isLoaded() {
        return loaded;
    }

    private static void scanFolder(Path folder) {
        // A missing folder is skipped silently.
        if (!Files.isDirectory(folder)) return;
        try (Stream<Path> files = Files.list(folder)) {
            // The extension match ignores case, so ".JSON" files are read too.
            files.filter(p -> p.toString().toLowerCase(Locale.ROOT).endsWith(".json"))
                 .forEach(RequiredEffectRegistry::scanFile);
        } catch (IOException e) {
            System.err.println("[DMZ RequiredEffect Addon] Failed to list " + folder + ": " + e.getMessage());
        }
    }

    private static void scanFile(Path file) {
        try {
            String content = Files.readString(file, StandardCharsets.UTF_8);
            JsonElement root = JsonParser.parseString(content);
            if (!root.isJsonObject()) return;
            JsonObject rootObj = root.getAsJsonObject();

            String groupName = rootObj.has("groupName") && rootObj.get("groupName").isJsonPrimitive()
                    ? rootObj.get("groupName").getAsString()
                    : null;
            // Without a groupName no key can be built, so the whole file is skipped.
            if (groupName == null) return;
            if (!rootObj.has("forms") || !rootObj.get("forms").isJsonObject()) return;

            JsonObject forms = rootObj.getAsJsonObject("forms");
            for (Map.Entry<String, JsonElement> entry : forms.entrySet()) {
                String mapKey = entry.getKey();
                // Non-object form entries are skipped rather than failing the file.
                if (!entry.getValue().isJsonObject()) continue;
                JsonObject formObj = entry.getValue().getAsJsonObject();

                // Prefer the inner "name" field over the outer map key; the map key is only a fallback.
                String formName = formObj.has("name") && formObj.get("name").isJsonPrimitive()
                        ? formObj.get("name").getAsString()
                        : mapKey;
                // An empty inner "name" skips the form instead of falling back to the map key.
                if (formName == null || formName.isEmpty()) continue;

                if (!formName.equals(mapKey)) {
                    System.out.println("[DMZ RequiredEffect Addon] Note: form's map key \"" + mapKey
                            + "\" differs from its inner \"name\" field \"" + formName + "\" in " + file
                            + " - using \"" + formName + "\" since that is what DragonMineZ actually uses at runtime.");
                }

                // requiredEffect must be an array; a single string is ignored.
                if (!formObj.has("requiredEffect") || !formObj.get("requiredEffect").isJsonArray()) continue;
                JsonArray effectsArray = formObj.getAsJsonArray("requiredEffect");
                List<String> effects = new ArrayList<>();
                for (JsonElement effectElement : effectsArray) {
                    if (effectElement.isJsonPrimitive()) {
                        // Ids are trimmed so stray spaces still resolve; blank entries are
                        // dropped.
                        String effectId = effectElement.getAsString().trim();
                        if (!effectId.isEmpty()) effects.add(effectId);
                    }
                }
                // An array with no usable ids stores nothing, so the form has no requirement.
                if (effects.isEmpty()) continue;

                String key = groupName.toLowerCase(Locale.ROOT) + ":" + formName.toLowerCase(Locale.ROOT);
                // Overwrites any earlier entry for the same key; the later file in listing order
                // wins.
                REQUIRED_EFFECTS.put(key, effects);
                System.out.println("[DMZ RequiredEffect Addon] " + key + " requires effect(s): " + effects);
            }
        } catch (IOException e) {
            System.err.println("[DMZ RequiredEffect Addon] Failed to read " + file + ": " + e.getMessage());
        } catch (RuntimeException e) {
            // Malformed JSON or unexpected structure - skip this file but keep scanning others
            System.err.println("[DMZ RequiredEffect Addon] Skipping unreadable/invalid JSON file " + file + ": " + e.getMessage());
        }
    }
}
