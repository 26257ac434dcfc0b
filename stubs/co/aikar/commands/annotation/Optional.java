// Stand-in for Aikar's command framework: the parameter may be left out (null, 0 or false).
package co.aikar.commands.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Optional {}
