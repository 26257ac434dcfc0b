/*
 * Pairs the rank being edited with the editor type whose typed-text action should apply.
 */
package dev.fendavia.flash.rank.editor;

import dev.fendavia.flash.rank.Rank;

import lombok.Getter;

@Getter
public class RankEdit {

    private Rank rank;
    private EditorType type;

    public RankEdit(final Rank rank, final EditorType type) {
        this.rank = rank;
        this.type = type;
    }

}
