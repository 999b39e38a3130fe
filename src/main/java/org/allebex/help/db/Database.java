/*
 * Picks one storage back end when constructed and sends reads of the two help page sets, normal
 * and OP, to it. With FLAT, two YAML stores are opened, help.yml and helpop.yml. With MYSQL, one
 * connection serves both sets, and the table name taken from the plugin's settings picks the set.
 * Any other type makes the constructor throw, so the read methods only ever meet the two handled
 * cases.
 */
package org.allebex.help.db;

import java.util.ArrayList;

import org.allebex.help.HelpFulPlugin;
import org.allebex.help.HelpPage;

public class Database {
	private org.allebex.help.db.mysql.Database dbMySQL;
	private org.allebex.help.db.flat.Database dbFlatHelp;
	private org.allebex.help.db.flat.Database dbFlatHelpOP;
	/**
	 * Fixed at construction; it decides which of the store fields above get set, and the others
	 * stay null.
	 */
	private HelpFulPlugin.dbTypes curType;
	private HelpFulPlugin plugin;
	
	public Database(HelpFulPlugin plugin,HelpFulPlugin.dbTypes dbType) throws Exception
	{
		this.plugin=plugin;
		curType=dbType;
		switch(curType)
		{
		case FLAT:
			dbFlatHelp=new org.allebex.help.db.flat.Database(plugin,"help.yml");
			dbFlatHelpOP=new org.allebex.help.db.flat.Database(plugin,"helpop.yml");
			break;
		case MYSQL:
			dbMySQL=new org.allebex.help.db.mysql.Database(plugin,plugin.mysql_host,plugin.mysql_port,plugin.mysql_dbname,plugin.mysql_user,plugin.mysql_password,plugin.mysql_helptable,plugin.mysql_helpoptable);
			break;
		default:
			throw new Exception(plugin.messages.checkColors(plugin.messages.generalError));
		}
	}//Costruttore
	
	public ArrayList<HelpPage> readAllHelp() throws Exception
	{
		ArrayList<HelpPage> ret=null;
		switch(curType)
		{
		case FLAT:
			ret=dbFlatHelp.readAll();
			break;
		case MYSQL:
			ret=dbMySQL.readAll(plugin.mysql_helptable);
			break;
		}
		return ret;
	}//readAllHelp
	
	public ArrayList<HelpPage> readAllHelpOP() throws Exception
	{
		ArrayList<HelpPage> ret=null;
		switch(curType)
		{
		case FLAT:
			ret=dbFlatHelpOP.readAll();
			break;
		case MYSQL:
			ret=dbMySQL.readAll(plugin.mysql_helpoptable);
			break;
		}
		return ret;
	}//readAllHelpOP
	
}
