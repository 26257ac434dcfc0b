// Stand-in for Aikar's command framework: tab completions; accepted and ignored (the stand-in server has no tab key).
package co.aikar.commands.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CommandCompletion {
    String value();
}
