/*
 * Holds the clubs the adapter shows in one list, which the constructor and setters fill by copying
 * entries from the given lists; getClubs returns that same list, not a copy.
 */
package com.syvonex.player.ui.clubs;

import com.syvonex.player.core.presentation.model.Club;

import java.util.ArrayList;
import java.util.List;

public class ClubList {
    private final List<Club> clubs = new ArrayList<>();

    public ClubList(List<Club> clubs) {
        this.clubs.addAll(clubs);
    }

    public void addClubs(List<Club> newClubs) {
        this.clubs.addAll(newClubs);
    }

    public List<Club> getClubs() {
        return clubs;
    }

    public int getSize() {
        return clubs.size();
    }

    public void setClubs(List<Club> clubs) {
        this.clubs.clear();
        this.clubs.addAll(clubs);
    }
}
