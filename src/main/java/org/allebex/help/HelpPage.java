/*
 * One help page: its sub-command name and the chat lines sent for it.
 */
package org.allebex.help;

import java.util.ArrayList;

public class HelpPage {
	public String subCommand;
	public ArrayList<String> lines;
}
