// Stand-in for Aikar's command framework: base class of annotated command classes.
package co.aikar.commands;

public abstract class BaseCommand {
}
