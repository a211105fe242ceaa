/*
 * Drives the character tracker part and the rename handler on a real SWT shell, using a character
 * file written before any test runs. The first test builds the part in an injection context with
 * proxy services, then checks the tables, the notes group, the search field and header sorting.
 * The second fills the rename dialog from a queued runnable and checks the stored file and the
 * topic that was sent. Both tests share the CharTrackService singleton, which reads the file only
 * when it is created, so the file must exist before the first getInstance.
 */
package de.ralvovan.ilc.parts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvovan.ilc.handlers.EditCharTrackCharacterNameHandler;
import de.ralvovan.ilc.model.xmlcontainers.CharTrackAlt;
import de.ralvovan.ilc.service.CharTrackService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.commands.CommandServiceAddon;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CharTrackPartTest {

	private static final Path CHARTRACK_FILE = Path.of(Platform.getInstanceLocation().getURL().getPath(),
			CharTrackService.CHARTRACK_FILE);

	@BeforeAll
	static void writeCharacterFile() throws Exception {
		Files.createDirectories(CHARTRACK_FILE.getParent());
		// Zora comes before Anna, and Bex before Ardo, so the sorted tables differ from the file
		// order.
		Files.writeString(CHARTRACK_FILE, """
				<ns2:charTrackList xmlns:ns2="de.ralvovan.ilc.chartrackmodel">
				<Mainchar><name>Zora</name><notes>Zora's notes</notes>
				<Alt><name>Bex</name><notes>Bex's notes</notes></Alt><Alt><name>Ardo</name><notes>Ardo's notes</notes></Alt>
				</Mainchar>
				<Mainchar><name>Anna</name><notes>Anna's notes</notes></Mainchar>
				</ns2:charTrackList>""");
	}

	/** An implementation of the given service interface that answers each call with the function's result */
	private static <T> T service(Class<T> type, java.util.function.Function<Object[], Object> answer) {
		// hashCode answers 0 so the proxy can serve as a hash key. Every other method, equals and
		// toString included, gets the function's result.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> method.getName().equals("hashCode") ? 0 : answer.apply(args)));
	}

	private static List<String> rows(Table table) {
		// TableItem.getText gives the first column's text, so this lists the names in display
		// order.
		return Arrays.stream(table.getItems()).map(TableItem::getText).collect(Collectors.toList());
	}

	/**
	 * The viewers are private fields of the part, so reflection is used to read them.
	 */
	private static TableViewer viewer(CharTrackPart part, String name) throws Exception {
		Field field = CharTrackPart.class.getDeclaredField(name);
		field.setAccessible(true);
		return (TableViewer) field.get(part);
	}

	@Test
	void showsSelectsSearchesAndSortsTheCharacters() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		Object[] selection = new Object[1];
		IEclipseContext context = EclipseContextFactory.create();
		ContextInjectionFactory.make(CommandServiceAddon.class, context);
		context.set(Composite.class, shell);
		context.set(EMenuService.class, service(EMenuService.class, args -> true));
		// A call with an argument stores it, and a call without one returns the stored object, so
		// the test can see what the part selected.
		context.set(ESelectionService.class, service(ESelectionService.class, args -> args == null ? selection[0] : (selection[0] = args[0])));
		CharTrackPart part = ContextInjectionFactory.make(CharTrackPart.class, context);
		TableViewer mains = viewer(part, "mainCharTableViewer");
		TableViewer alts = viewer(part, "altCharTableViewer");
		Control[] controls = shell.getChildren();
		// The search field and the notes group are found by their position among the shell's
		// children, so adding or reordering the part's controls breaks these casts.
		Text search = (Text) controls[2];
		Group notes = (Group) controls[5];
		Text notesText = (Text) notes.getChildren()[0];
		// Anna is listed first although the file has Zora first, because the table sorts by name.
		assertEquals(List.of("Anna", "Zora"), rows(mains.getTable()));

		// get(0) is Zora, since the service list keeps the file order rather than the table order.
		mains.setSelection(new StructuredSelection(CharTrackService.getInstance().getCharacters().get(0)));
		assertEquals(List.of("Ardo", "Bex"), rows(alts.getTable()));
		assertEquals("Notes for: Zora", notes.getText());
		assertEquals("Zora's notes", notesText.getText());
		alts.setSelection(new StructuredSelection(alts.getElementAt(1)));
		assertEquals("Notes for: Bex", notes.getText());
		assertEquals("Bex's notes", notesText.getText());
		// Selecting an alt passes it on to the selection service.
		assertTrue(selection[0] instanceof CharTrackAlt);

		// Enter on a part of an alt's name leaves only its main; an emptied field restores all
		search.setText("bE");
		// The Traverse event stands for Enter. "bE" matching Bex shows that the search ignores
		// case and finds part of an alt's name.
		search.notifyListeners(SWT.Traverse, new Event());
		assertEquals(List.of("Zora"), rows(mains.getTable()));
		assertEquals(0, alts.getTable().getItemCount());
		// No event follows, so clearing the text alone has to bring all the rows back.
		search.setText("");
		assertEquals(List.of("Anna", "Zora"), rows(mains.getTable()));

		// Header clicks reverse the order, and again restore it
		mains.getTable().getColumn(0).notifyListeners(SWT.Selection, new Event());
		// Column 0 is already the sorted column, so the first click turns the comparator to
		// descending.
		assertEquals(List.of("Zora", "Anna"), rows(mains.getTable()));
		assertEquals(SWT.DOWN, mains.getTable().getSortDirection());
		mains.getTable().getColumn(0).notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("Anna", "Zora"), rows(mains.getTable()));
		assertEquals(SWT.UP, mains.getTable().getSortDirection());
		shell.dispose();
	}

	@Test
	void renameStoresTheNewNameAndRefusesAnEmptyOne() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// Bex is Zora's first alt in file order, not in the sorted alt table.
		CharTrackAlt bex = CharTrackService.getInstance().getCharacters().get(0).getAlts().get(0);
		List<Object> sent = new ArrayList<>();
		boolean[] emptyRefused = new boolean[1];
		// open blocks until the dialog closes, so the input is queued to run inside the dialog's
		// event loop.
		display.asyncExec(() -> {
			// The dialog is the active shell, unless the test shell is still active, in which case
			// it is the display's second shell.
			Shell dialog = display.getActiveShell() != shell ? display.getActiveShell() : display.getShells()[1];
			Composite area = (Composite) ((Composite) dialog.getChildren()[0]).getChildren()[0];
			Text name = (Text) area.getChildren()[1];
			Button ok = (Button) Arrays.stream(((Composite) ((Composite) dialog.getChildren()[0]).getChildren()[1])
					.getChildren()).filter(button -> button.getData().equals(IDialogConstants.OK_ID)).findAny().get();
			// A single space trims to empty, so the validator must disable OK.
			name.setText(" ");
			emptyRefused[0] = !ok.isEnabled();
			name.setText("Bexley");
			// Pressing OK closes the dialog, which lets execute return and the asserts run.
			ok.notifyListeners(SWT.Selection, new Event());
		});
		new EditCharTrackCharacterNameHandler().execute(shell, bex,
				service(IEventBroker.class, args -> sent.add(args[0])));
		assertTrue(emptyRefused[0]);
		assertEquals("Bexley", bex.getName());
		// Exactly one topic was sent, and it was the rename topic.
		assertEquals(List.of(EditCharTrackCharacterNameHandler.TOPIC_UPDATENOTES), sent);
		assertTrue(Files.readString(CHARTRACK_FILE).contains("<name>Bexley</name>"));
		// The old name must be gone from the file, which shows that save rewrote it.
		assertFalse(Files.readString(CHARTRACK_FILE).contains("<name>Bex</name>"));
		// This restores the name in memory only. The file still holds Bexley.
		bex.setName("Bex");
		shell.dispose();
	}
}
