package de.ralvovan.ilc.addons;

import de.ralvovan.ilc.service.filereaders.ILogFileReaderService;
import de.ralvovan.ilc.service.filereaders.LogFileReaderServiceImpl;

import javax.annotation.PostConstruct;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * Starts the combat log reader when the workbench starts, hands it the workbench's
 * {@link IEventBroker} and makes it available as {@link ILogFileReaderService}.
 */
public class LogFileReaderAddon {

	/**
	 * Creates the one combat log reader of the program.
	 * 
	 * @param context the application's context
	 * @param broker  the workbench's event broker
	 */
	@PostConstruct
	public void startLogFileReader(IEclipseContext context, IEventBroker broker) {
		ILogFileReaderService service = new LogFileReaderServiceImpl();
		service.setBroker(broker);
		context.set(ILogFileReaderService.class, service);
	}
}
