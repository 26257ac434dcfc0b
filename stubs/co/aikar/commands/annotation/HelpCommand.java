// Stand-in for Aikar's command framework: the method that answers help and unknown sub-commands.
package co.aikar.commands.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface HelpCommand {}
