// Stand-in for DragonMineZ's player stats: only the character is kept.
package com.dragonminez.common.stats;

public class StatsData {

    private final CharacterData character = new CharacterData();

    public CharacterData getCharacter() {
        return character;
    }
}
