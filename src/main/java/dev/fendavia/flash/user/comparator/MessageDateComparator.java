/*
 * Orders ticket messages by their epoch-millisecond send time, ascending; equal times compare as
 * 0, so a stable sort keeps their order.
 */
package dev.fendavia.flash.user.comparator;

import dev.fendavia.flash.user.model.Ticket;

import java.util.Comparator;

/**
 * Oldest ticket message first.
 */
public class MessageDateComparator implements Comparator<Ticket.TicketMessage> {

    @Override
    public int compare(Ticket.TicketMessage first, Ticket.TicketMessage second) {
        return Long.compare(first.getTimeSent(), second.getTimeSent());
    }

}
