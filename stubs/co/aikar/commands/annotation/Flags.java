// Stand-in for Aikar's command framework: comma-separated flags a context resolver can read.
package co.aikar.commands.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Flags {
    String value();
}
