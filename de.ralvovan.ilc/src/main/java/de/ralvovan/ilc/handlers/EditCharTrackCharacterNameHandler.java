package de.ralvovan.ilc.handlers;

import de.ralvovan.ilc.logger.ILCLogger;
import de.ralvovan.ilc.model.xmlcontainers.CharTrackAlt;
import de.ralvovan.ilc.model.xmlcontainers.CharTrackMain;
import de.ralvovan.ilc.service.CharTrackService;

import java.util.Map;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Renames the selected main or alternative character. The new name is stored through the
 * {@link CharTrackService}, and TOPIC_CHARTRACK/UPDATENOTES makes the character tracker refresh its
 * tables and the notes group, whose header holds the name.
 */
public class EditCharTrackCharacterNameHandler {

	/** The topic sent after a character was renamed */
	public static final String TOPIC_UPDATENOTES = "TOPIC_CHARTRACK/UPDATENOTES";

	/**
	 * Enabled while a main or alternative character is selected.
	 */
	@CanExecute
	public boolean canExecute(@Optional @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		return selection instanceof CharTrackMain || selection instanceof CharTrackAlt;
	}

	/**
	 * Asks for the new name, holding the current one; an empty name is refused.
	 */
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection,
			IEventBroker broker) {
		String name = selection instanceof CharTrackMain ? ((CharTrackMain) selection).getName()
				: ((CharTrackAlt) selection).getName();
		InputDialog dialog = new InputDialog(shell, "Rename character", "New name of " + name + ":", name,
				newName -> newName.trim().isEmpty() ? "The name must not be empty." : null);
		if (dialog.open() != Window.OK) {
			return;
		}
		String newName = dialog.getValue().trim();
		if (selection instanceof CharTrackMain) {
			((CharTrackMain) selection).setName(newName);
		} else {
			((CharTrackAlt) selection).setName(newName);
		}
		CharTrackService.getInstance().save();
		ILCLogger.getInstance().getLogger().info("Renamed character " + name + " to " + newName);
		broker.send(TOPIC_UPDATENOTES, Map.of(TOPIC_UPDATENOTES, newName));
	}
}
