package dev.fendavia.flash.server.model;

import java.util.UUID;

import lombok.Getter;

/**
 * Base for network notifications. Subclasses supply the storage backend through load, delete and
 * save. Equal by id, so a decoded copy matches the one in the list.
 */
@Getter
public abstract class Notification {

    public UUID id;
    public String title, message;
    public long sentAt;

    public abstract void load();
    public abstract void delete();
    public abstract void save();

    @Override
    public boolean equals(Object other) {
        return other instanceof Notification && id != null && id.equals(((Notification) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

}
