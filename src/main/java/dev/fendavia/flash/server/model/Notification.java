package dev.fendavia.flash.server.model;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Base for network notifications. Subclasses supply the storage backend through load, delete and
 * save. Equal by id, so a decoded copy matches the one in the list.
 */
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public abstract class Notification {

    /**
     * Only the id decides equality, so two notifications with the same id but different text are
     * equal.
     */
    @EqualsAndHashCode.Include
    public UUID id;
    public String title, message;
    public long sentAt;

    public abstract void load();
    public abstract void delete();
    public abstract void save();

}
