// Stand-in for Aikar's command framework: sub-command path, words separated by spaces, alternatives by "|".
package co.aikar.commands.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Subcommand {
    String value();
}
