package de.ralvovan.ilc.service;

import de.ralvovan.ilc.logger.ILCLogger;

import java.io.File;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import org.eclipse.core.runtime.Platform;

/**
 * Reads and writes the program's JAXB-mapped data files in the workspace folder, where ILCLogger
 * places companion.log.
 */
public class WorkspaceXML {

	/**
	 * Reads a data file of the workspace folder.
	 * 
	 * @param fileName the file's name in the workspace folder
	 * @param type     the JAXB root class of the file
	 * @return the file's content, or null if the file does not exist or cannot be read
	 */
	public static <T> T load(String fileName, Class<T> type) {
		File file = getFile(fileName);
		if (!file.exists()) {
			ILCLogger.getInstance().getLogger().debug(file + " does not exist yet.");
			return null;
		}
		try {
			return type.cast(createContext(type).createUnmarshaller().unmarshal(file));
		} catch (JAXBException e) {
			ILCLogger.getInstance().getLogger().throwing(e);
			return null;
		}
	}

	/**
	 * Writes a data file of the workspace folder.
	 * 
	 * @param fileName the file's name in the workspace folder
	 * @param root     the JAXB root object to write
	 */
	public static void save(String fileName, Object root) {
		try {
			Marshaller marshaller = createContext(root.getClass()).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.marshal(root, getFile(fileName));
		} catch (JAXBException e) {
			ILCLogger.getInstance().getLogger().throwing(e);
		}
	}

	private static File getFile(String fileName) {
		return new File(Platform.getInstanceLocation().getURL().getPath(), fileName);
	}

	/**
	 * JAXB finds its implementation through the context class loader, so the bundle's class loader
	 * is set while the context is made.
	 */
	private static JAXBContext createContext(Class<?> type) throws JAXBException {
		Thread thread = Thread.currentThread();
		ClassLoader oldLoader = thread.getContextClassLoader();
		thread.setContextClassLoader(WorkspaceXML.class.getClassLoader());
		try {
			return JAXBContext.newInstance(type);
		} finally {
			thread.setContextClassLoader(oldLoader);
		}
	}
}
