package de.ralvovan.ilc.parts;

import de.ralvovan.ilc.comparators.CharTrackAltComparator;
import de.ralvovan.ilc.comparators.CharTrackMainComparator;
import de.ralvovan.ilc.logger.ILCLogger;
import de.ralvovan.ilc.model.xmlcontainers.CharTrackAlt;
import de.ralvovan.ilc.model.xmlcontainers.CharTrackMain;
import de.ralvovan.ilc.service.CharTrackService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * The part shows main characters on the left and the selected main character's alts plus their
 * notes on the right. Each table selection is forwarded to the selection service so that commands
 * and context menus can act on it.
 */
public class CharTrackPart {

	Logger logger;
	CharTrackService charTrackService;

	@Inject ESelectionService selectionService;
	@Inject EHandlerService handlerService;
	@Inject ECommandService commandService;

	/** The {@link TableViewer} showing the main characters of the profile */
	private TableViewer mainCharTableViewer;

	/** The {@link TableViewer} showing the alternative characters of the currently selected main character */
	private TableViewer altCharTableViewer;

	/** The comparator used for sorting the content of the {@link #mainCharTableViewer} */
	private CharTrackMainComparator charTrackMainComparator;

	/** The comparator used for sorting the content of the {@link #altCharTableViewer} */
	private CharTrackAltComparator charTrackAltComparator;

	/** The margin height of the notes group layout */
	private final int NOTE_MARGIN = 10;

	/** The {@link Group} containing the {@link #txtCharacterNotes} */
	private Group grpCharacterNotes;

	/** The {@link Text} displaying the notes of the selected main/alt character */
	private Text txtCharacterNotes;

	/** The default header of the {@link #grpCharacterNotes}-group */
	private final String GRP_NOTES_TEXT = "Notes for: ";
	
	/**
	 * Default constructor obtaining the logger and the service instance
	 */
	public CharTrackPart() {
		// Both the logger and the service are singletons, fetched before injection and before the
		// controls are built.
		logger = ILCLogger.getInstance().getLogger();
		charTrackService = CharTrackService.getInstance();
	}

	// Returns the height of a font in pixels
	private int calculateFontHeight(Drawable drawable) {
		GC gc = new GC(drawable);
		int height = gc.getFontMetrics().getHeight();
		// The GC holds a native graphics resource, so it is disposed as soon as the metric has
		// been read.
		gc.dispose();

		return height;
	}

	private void updateMainCharTableViewer() {
		// Populate the main character viewer with all characters
		List<CharTrackMain> mains = charTrackService.getCharacters();
		mainCharTableViewer.setInput(mains);
	}

	private void updateAltCharTableViewer() {
		// With no main character selected, an empty list is set so the alt table is emptied rather
		// than left showing stale alts.
		IStructuredSelection mainCharTableSelection = (IStructuredSelection) mainCharTableViewer.getSelection();
		CharTrackMain main = (CharTrackMain) mainCharTableSelection.getFirstElement();
		List<CharTrackAlt> alts = new ArrayList<>();
		if (main != null) {
			alts = main.getAlts();
		}
		altCharTableViewer.setInput(alts);
	}

	@Focus
	public void onFocus() {
		IStructuredSelection mainCharTableSelection = (IStructuredSelection) mainCharTableViewer.getSelection();
		IStructuredSelection altCharTableSelection = (IStructuredSelection) altCharTableViewer.getSelection();

		// Start with the main character table's selection
		selectionService.setSelection(mainCharTableSelection.getFirstElement());

		// A selected alt. character takes precedence when gaining focus
		if (altCharTableSelection.getFirstElement() != null) {
			selectionService.setSelection(altCharTableSelection.getFirstElement());
		}
	}

	@PostConstruct
	public void createControls(Composite parent, EMenuService menuService) {

		// The grid has two equal-width columns. The separator, link and search field each span
		// both of them.
		parent.setLayout(new GridLayout(2, true));

		// Horizontal separator line
		Label lblSeparator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		Link link = new Link(parent, SWT.NONE);
		link.setText("Tracks a player's ingame characters. <a href=\"https://wiki.example/companion/chartrack\">Click for more details..</a>");
		link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Program.launch("https://wiki.example/companion/chartrack");
			}
		});

		// Create search field with "enter search content" as default message/greyed text
		Text txtSearch = new Text(parent, (SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH));
		txtSearch.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtSearch.setMessage("Enter search phrase here");

		// Clear filter when pressing the (cancel / 'x') button
		txtSearch.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				Text source = (Text) e.getSource();

				// Only reset if filter is empty
				if (source.getText().isEmpty()) {

		    		mainCharTableViewer.setInput(charTrackService.getCharacters());
		    		// A null input empties the alt table until a main character is selected again.
		    		altCharTableViewer.setInput(null);

		    		mainCharTableViewer.setSelection(null);
		    		altCharTableViewer.setSelection(null);
		    		selectionService.setSelection(null);
				}
			}		
		});

		// Filter content on pressing enter inside 'search' text box
		txtSearch.addTraverseListener(new TraverseListener() {

			@Override
			public void keyTraversed(TraverseEvent e) {

				Text source = (Text) e.getSource();
				String searchString = source.getText();

				// An empty search string leaves the table as it is. Restoring the full list is
				// left to the modify listener.
				if (!searchString.isEmpty()) {

					logger.debug("Starting to search for: " + searchString);

					// Selections and the alt input are cleared before the input is replaced.
					// Otherwise the alt table and the selection service could still point at a
					// character the filter hides.
					mainCharTableViewer.setSelection(null);
					altCharTableViewer.setSelection(null);
					altCharTableViewer.setInput(null);
					selectionService.setSelection(null);

					// Create a list of search results
					List<CharTrackMain> searchResults = new ArrayList<CharTrackMain>();

					// Search all characters
					for (CharTrackMain mainChar : charTrackService.getCharacters()) {

						// Match the main character's name
						if (mainChar.getName().toLowerCase().contains(searchString.toLowerCase())) {
							searchResults.add(mainChar);
						}

						// Search the alts; a matching alt adds its main character
						for (CharTrackAlt altChar : mainChar.getAlts()) {

							if (altChar.getName().toLowerCase().contains(searchString.toLowerCase())) {

								// If already exists in result list, don't need to add it again...
								if (!searchResults.contains(mainChar))
									searchResults.add(mainChar);
							}
						}
					}

					// Set found search results to viewer
					mainCharTableViewer.setInput(searchResults);
				}
			}
		});

		// Create widget hosting main characters
		mainCharTableViewer = new TableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		Table mainCharTable = mainCharTableViewer.getTable();
		// The main table spans two rows of the left column. The alt table and the notes group then
		// stack in the right column.
		mainCharTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		mainCharTable.setHeaderVisible(true);
		mainCharTable.setLinesVisible(true);

		// Add viewer main character column
		TableViewerColumn colMainCharName = createColumn(mainCharTableViewer, 360, "Main character(s)");
		colMainCharName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CharTrackMain entity = (CharTrackMain) element;
				return entity.getName();
			}
		});

		// Sort main character column on name
		colMainCharName.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The direction is read after setColumnIndex, so the header's sort arrow reflects
				// the comparator's current state.
				charTrackMainComparator.setColumnIndex(0);
				mainCharTableViewer.getTable().setSortDirection(charTrackMainComparator.getDirection());
				mainCharTableViewer.getTable().setSortColumn(colMainCharName.getColumn());
				mainCharTableViewer.refresh();
			}
		});

		// Update editor with text of the selected character(s)
		mainCharTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {

				IStructuredSelection selection = (IStructuredSelection) mainCharTableViewer.getSelection();
				CharTrackMain main = (CharTrackMain) selection.getFirstElement();
				selectionService.setSelection(main);
				
				// Change the title of the notes group box and copy notes to text field
				if (main != null) {
					grpCharacterNotes.setText(GRP_NOTES_TEXT + main.getName());
					txtCharacterNotes.setText(main.getNotes());
				}

				// Change visible rows of alt characters to reflect selected main char.-alts
				updateAltCharTableViewer();
			}
		});

		// Run the edit-name command on double-click
		mainCharTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				if (event.getSelection() != null) {
					if (event.getSelection() instanceof IStructuredSelection) {
						// Double-click in either table runs the same command id. Nothing from the
						// event is passed to it.
						ParameterizedCommand command = commandService.createCommand("de.ralvovan.ilc.command.editchartrackcharactername");
						handlerService.executeHandler(command);
					}
				}
			}
		});

		// Set up and attach main character comparator
		charTrackMainComparator = new CharTrackMainComparator();
		// The comparator is set before the first input, so the initial rows already appear in
		// sorted order.
		mainCharTableViewer.setComparator(charTrackMainComparator);

		// Attach main character content provider
		mainCharTableViewer.setContentProvider(ArrayContentProvider.getInstance());

		// Create and register popup context menu
		menuService.registerContextMenu(mainCharTableViewer.getControl(), "de.ralvovan.ilc.popupmenu.chartrackmaincharoptions");

		// Initially populate main character viewer
		updateMainCharTableViewer();

		// Create widget hosting alternative characters
		altCharTableViewer = new TableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		Table altCharTable = altCharTableViewer.getTable();
		altCharTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		altCharTable.setHeaderVisible(true);
		altCharTable.setLinesVisible(true);

		// Add viewer alternative character column
		TableViewerColumn colAltCharName = createColumn(altCharTableViewer, 360, "Alternative character(s)");
		colAltCharName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CharTrackAlt alt = (CharTrackAlt) element;
				return alt.getName();
			}
		});

		// Add sorting for alternative character
		colAltCharName.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				charTrackAltComparator.setColumnIndex(0);
				altCharTableViewer.getTable().setSortDirection(charTrackAltComparator.getDirection());
				altCharTableViewer.getTable().setSortColumn(colAltCharName.getColumn());
				altCharTableViewer.refresh();
			}
		});

		// Set table content provider
		altCharTableViewer.setContentProvider(ArrayContentProvider.getInstance());

		// Add handling for double-click (quick-rename alt. character nick)
		altCharTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				if (event.getSelection() != null) {
					if (event.getSelection() instanceof IStructuredSelection) {
						ParameterizedCommand command = commandService.createCommand("de.ralvovan.ilc.command.editchartrackcharactername");
						handlerService.executeHandler(command);
					}
				}
			}
		});

		// Update editor text with selected alternative character notes
		altCharTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) altCharTableViewer.getSelection();
				CharTrackAlt alt = (CharTrackAlt) selection.getFirstElement();
				selectionService.setSelection(alt);

				// Change the title of the notes group box and copy notes to text field
				if (alt != null) {
					grpCharacterNotes.setText(GRP_NOTES_TEXT + alt.getName());
					txtCharacterNotes.setText(alt.getNotes());
				}
			}
		});

		// Set up and attach alternative character comparator
		charTrackAltComparator = new CharTrackAltComparator();
		altCharTableViewer.setComparator(charTrackAltComparator);

		// Create and register popup context menu
		menuService.registerContextMenu(altCharTableViewer.getControl(), "de.ralvovan.ilc.popupmenu.chartrackaltcharoptions");

		// Create "notes"-group and position it on 2nd column
		grpCharacterNotes = new Group(parent, SWT.NONE);
		GridLayout gl_grpCharacterNotes = new GridLayout();
		// This margin also appears in the height calculation at the end of createControls, so both
		// stay in step through this constant.
		gl_grpCharacterNotes.marginHeight = NOTE_MARGIN;
		grpCharacterNotes.setLayout(gl_grpCharacterNotes);
		GridData gd_grpCharacterNotes = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		grpCharacterNotes.setLayoutData(gd_grpCharacterNotes);
		grpCharacterNotes.setText(GRP_NOTES_TEXT);

		// Create the read-only text field showing the notes per main/alt. character
		txtCharacterNotes = new Text(grpCharacterNotes, SWT.WRAP | SWT.V_SCROLL);
		// The notes field takes its parent's background and is read-only, so it reads as a display
		// area rather than an input.
		txtCharacterNotes.setBackground(txtCharacterNotes.getParent().getBackground());
		txtCharacterNotes.setEditable(false);
		txtCharacterNotes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Room for 12 lines of text plus the top and bottom margins
		gd_grpCharacterNotes.heightHint = (12 * calculateFontHeight(txtCharacterNotes)) + (2*NOTE_MARGIN);

	}

	// Generic viewer column creator (returns SWT column object)
	private TableViewerColumn createColumn(TableViewer viewer, int width, String title) {
		TableViewerColumn tvColumn = new TableViewerColumn(viewer, SWT.NONE);
		TableColumn column = tvColumn.getColumn();
		column.setWidth(width);
		column.setText(title);

		return tvColumn;
	}

	@Inject
	@Optional
	private void subscribeTopicCharTrackAllTopics(@UIEventTopic("TOPIC_CHARTRACK/*") Map<String, String> event) {
		// Skip refreshing the main viewer if it hasn't been created yet
		if (mainCharTableViewer != null)
			mainCharTableViewer.setInput(charTrackService.getCharacters());

		// Update alts for the currently selected main character
		updateAltCharTableViewer();

		// Update the main/alt notes view text on update messages
		if (event.containsKey("TOPIC_CHARTRACK/UPDATENOTES")) {
			Object obj = selectionService.getSelection();
			if (obj instanceof CharTrackMain) {
				CharTrackMain main = (CharTrackMain) obj;
				grpCharacterNotes.setText(GRP_NOTES_TEXT + main.getName());
				txtCharacterNotes.setText(main.getNotes());
			} else if (obj instanceof CharTrackAlt) {
				CharTrackAlt alt = (CharTrackAlt) obj;
				grpCharacterNotes.setText(GRP_NOTES_TEXT + alt.getName());
				txtCharacterNotes.setText(alt.getNotes());
			}
		}
	}

	/**
	 * Returns the current state of the main-character table
	 * @return the selection as {@link IStructuredSelection}
	 */
	public IStructuredSelection getMainCharSelection() {
		// This returns the main table's current selection, which may be empty.
		return mainCharTableViewer.getStructuredSelection();
	}

}
