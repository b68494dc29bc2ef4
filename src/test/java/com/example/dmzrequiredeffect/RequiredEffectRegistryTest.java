/*
 * Calls RequiredEffectRegistry.reload on a fresh temporary config directory per test and checks
 * what getRequiredEffects returns afterwards: under which name a form is stored, that names match
 * without regard to case, that race files override global ones, how effect ids are cleaned up and
 * that unusable files are skipped without stopping the rest. The static write helper is also used
 * by the jobs test to place form files where the mod reads them.
 */
package com.example.dmzrequiredeffect;

import static com.example.dmzrequiredeffect.RequiredEffectRegistry.getRequiredEffects;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RequiredEffectRegistryTest {

    /**
     * New for each test and passed straight to reload, so no earlier test's files are read.
     */
    @TempDir
    Path configDir;

    /** Writes a form file under config/dragonminez; single quotes in the JSON stand for double quotes. */
    static void write(Path configDir, String relativePath, String json) throws IOException {
        // Files go into the dragonminez folder of the given config directory, which is where
        // reload looks.
        Path file = configDir.resolve("dragonminez").resolve(relativePath);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json.replace('\'', '"'));
    }

    @Test
    void formKeysComeFromInnerNamesIgnoreCaseAndRaceFilesOverride() throws IOException {
        // key has the inner name SSJ, so lookups find it as ssj and not as key; unnamed has a
        // blank inner name and is found under neither name.
        write(configDir, "forms/saiyan.json", "{'groupName':'Saiyan','forms':{"
                + "'key':{'name':'SSJ','requiredEffect':['minecraft:speed']},"
                + "'unnamed':{'name':'','requiredEffect':['minecraft:speed']},"
                + "'god':{'requiredEffect':['minecraft:strength']}}}");
        // Same group and form in a race file: its regeneration replaces the global strength, and
        // the mixed-case lookup below still finds it.
        write(configDir, "races/saiyan/forms/god.json",
                "{'groupName':'saiyan','forms':{'god':{'requiredEffect':['minecraft:regeneration']}}}");
        RequiredEffectRegistry.reload(configDir);

        assertEquals(List.of("minecraft:speed"), getRequiredEffects("saiyan", "ssj"));
        assertEquals(List.of(), getRequiredEffects("saiyan", "key"));
        assertEquals(List.of(), getRequiredEffects("saiyan", "unnamed"));
        assertEquals(List.of(), getRequiredEffects("saiyan", ""));
        assertEquals(List.of("minecraft:regeneration"), getRequiredEffects("SAIYAN", "God"));
    }

    @Test
    void effectIdsAreTrimmedAndBlankOrNonArrayEntriesGiveNoRequirement() throws IOException {
        // Entries are trimmed and blank ones dropped, keeping order; a list of only blanks gives
        // no requirement, and a single string instead of an array is ignored.
        write(configDir, "forms/group.json", "{'groupName':'g','forms':{"
                + "'trimmed':{'requiredEffect':[' minecraft:speed ','',' ','minecraft:strength']},"
                + "'blanks':{'requiredEffect':['',' ']},"
                + "'single':{'requiredEffect':'minecraft:speed'}}}");
        RequiredEffectRegistry.reload(configDir);

        assertEquals(List.of("minecraft:speed", "minecraft:strength"), getRequiredEffects("g", "trimmed"));
        assertEquals(List.of(), getRequiredEffects("g", "blanks"));
        assertEquals(List.of(), getRequiredEffects("g", "single"));
    }

    @Test
    void unusableFilesAreSkippedWhileTheOthersLoad() throws IOException {
        // A file with no groupName and one cut off mid-JSON are skipped, while the file with an
        // upper-case .JSON extension is still read.
        write(configDir, "forms/nogroup.json", "{'forms':{'f':{'requiredEffect':['minecraft:weakness']}}}");
        write(configDir, "forms/broken.json", "{'groupName':'g','forms':");
        write(configDir, "forms/upper.JSON", "{'groupName':'g','forms':{'f':{'requiredEffect':['minecraft:speed']}}}");
        RequiredEffectRegistry.reload(configDir);

        assertEquals(List.of("minecraft:speed"), getRequiredEffects("g", "f"));
        // A null group or null form gives an empty list rather than an exception.
        assertEquals(List.of(), getRequiredEffects(null, "f"));
        assertEquals(List.of(), getRequiredEffects("g", null));
    }
}
