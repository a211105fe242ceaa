/*
 * Tests the client lookups service against a ClientLookups.def fixture written into a temporary
 * game folder, which the instance-scope preference "istariaDirectory" points to. Each test sets
 * that preference before calling parse, then queries quests, node ids and texts. createGameFolder
 * is shared with CombatLogTest, which uses the returned folder as the base for its logs.
 */
package de.ralvovan.ilc.service.filereaders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvovan.ilc.model.containers.ClientLookupsQuest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.Test;

class ClientLookupsServiceTest {

	/** Two quests, the first over two nodes of one id, its title node sorting first */
	static final String CLIENTLOOKUPS = """
			LOOKUP_NODE
			{
				int elookuptype = 2
				int id = 1001
				int etype = 7
				string text = "Find the ring near the well."
				It lies east of the gate.
				string text = "Bring it back."
			}
			LOOKUP_NODE
			{
				int elookuptype = 1
				int id = 1001
				string text = "The Lost Ring"
				string text = "icon_quest_ring"
				string keyword = "ring"
				well
			}
			LOOKUP_NODE
			{
				int elookuptype = 1
				int id = 1002
				string text = "Goblin Trouble"
			}
			""";

	/**
	 * Writes a game folder with a ClientLookups.def and makes it the istariaDirectory.
	 */
	static Path createGameFolder() throws Exception {
		Path game = Files.createTempDirectory("game");
		Files.createDirectories(game.resolve("resources"));
		Files.writeString(game.resolve("resources/ClientLookups.def"), CLIENTLOOKUPS);
		// Instance scope is shared by the whole test run, so each call replaces the directory that
		// every later test sees.
		InstanceScope.INSTANCE.getNode("de.ralvovan.ilc").put("istariaDirectory", game.toString());
		return game;
	}

	@Test
	void parsesTheGameFolderAndLooksUp() throws Exception {
		createGameFolder();
		IClientLookupsService service = ClientLookupsServiceFactory.getInstance();
		service.parse();

		// The lookup matches the title node with elookuptype 1 and takes its id, 1001, while the
		// texts come from the type 2 node of the same id.
		ClientLookupsQuest quest = service.getQuest("The Lost Ring");
		assertEquals(1001, quest.getId());
		// The unquoted line inside the type 2 node becomes its own entry, between the two quoted
		// texts.
		assertEquals(List.of("Find the ring near the well.", "It lies east of the gate.", "Bring it back."),
				quest.getTexts());
		// An unknown title yields a quest object flagged invalid rather than null.
		assertTrue(service.getQuest("The Found Ring").isInvalid());
		// A title written in a different case still finds its node.
		assertEquals(1002, service.getNodeId("goblin TROUBLE"));
		// An id that no node has gives an empty list.
		assertTrue(service.getTextsById(4711).isEmpty());
		// A continuation line after a keyword stays out of the texts
		assertEquals(List.of("The Lost Ring", "icon_quest_ring", "Find the ring near the well.",
				"It lies east of the gate.", "Bring it back."), service.getTextsById(1001));
	}

	@Test
	void missingFileLeavesNoNodes() throws Exception {
		// The preference is set after construction but before parse, and the folder has no
		// resources/ClientLookups.def, so parse must finish without throwing and leave no nodes.
		IClientLookupsService service = new ClientLookupsServiceImpl();
		InstanceScope.INSTANCE.getNode("de.ralvovan.ilc").put("istariaDirectory",
				Files.createTempDirectory("nogame").toString());
		service.parse();
		assertTrue(service.getNodes().isEmpty());
	}
}
