package de.ralvovan.ilc.service.filereaders;

import de.ralvovan.ilc.service.parsers.AbilitySpy;
import de.ralvovan.ilc.service.parsers.DPSParser;
import de.ralvovan.ilc.service.parsers.LootPing;
import de.ralvovan.ilc.service.parsers.QuestSpy;

import java.io.File;

import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * This interface is for supplying the eclipse platform with a service that is continuously watching the combat log
 * for events and informing other services about them.
 * 
 *
 */
public interface ILogFileReaderService {

	/**
	 * Returns the {@link LootPing} instance associated with this service
	 * 
	 * @return
	 */
	public LootPing getLootPing();
	
	/**
	 * Returns the {@link DPSParser} instance associated with this service
	 * 
	 * @return
	 */
	public DPSParser getDPSParser();
	
	/**
	 * The combat log file currently being tailed. It is null until a log file has been found.
	 */
	public File getCurrentFile();


	/**
	 * Returns the {@link AbilitySpy} instance associated with this service
	 * @return
	 */
	public AbilitySpy getAbilityspy();
	
	
	/**
	 * Returns the QuestSpy instance that is fed every log line.
	 */
	public QuestSpy getQuestSpy();
	
	
	/**
	 * Returns the {@link IEventBroker} used by this service.
	 * @return
	 */
	public IEventBroker getBroker();

	/**
	 * sets the {@link IEventBroker} used by this service and its parsers
	 * 
	 * @param broker
	 */
	public void setBroker(IEventBroker broker);

}
