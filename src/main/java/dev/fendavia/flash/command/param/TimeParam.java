/*
 * Resolves a command argument to a TimeDuration, falling back to a permanent duration instead of
 * failing when no argument is given or the text transforms to -1 or lower.
 */
package dev.fendavia.flash.command.param;

import co.aikar.commands.BukkitCommandExecutionContext;
import co.aikar.commands.InvalidCommandArgument;
import co.aikar.commands.contexts.ContextResolver;

import dev.fendavia.flash.FlashLanguage;
import dev.fendavia.flash.util.TimeDuration;
import dev.fendavia.flash.util.bukkit.CC;

public class TimeParam implements ContextResolver<TimeDuration, BukkitCommandExecutionContext> {

    @Override
    public TimeDuration getContext(BukkitCommandExecutionContext arg) throws InvalidCommandArgument {

        String source = arg.popFirstArg();

        // A missing argument, or text whose transform() is -1 or below, yields the "perm"
        // duration, so commands using this type treat an omitted or rejected time as permanent.
        if (source == null || new TimeDuration(source).transform() <= -1) {
            return new TimeDuration("perm");
        } else {
            TimeDuration duration = new TimeDuration(source);
            if (duration.transform() >= 0) return duration;
            else throw new InvalidCommandArgument(CC.translate(FlashLanguage.RANK_EXISTS.getString()));
        }

    }
}
