/*
 * Exercises the log reader service end to end, and then the DPS, loot ping, ability spy and quest
 * spy parsers one at a time. Lines are built by at in the game's bracketed timestamp form, and
 * events are captured by a proxy broker into a list of strings. A loot-ping XML config is written
 * into the workspace before any test runs. The end-to-end test reuses ClientLookupsServiceTest's
 * game folder, appends UTF-16BE lines to the newest log, and polls until the quest spy reports a
 * quest.
 */
package de.ralvovan.ilc.service.filereaders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvovan.ilc.model.containers.AbilitySpyEntity;
import de.ralvovan.ilc.model.containers.DPSAttacker;
import de.ralvovan.ilc.model.containers.DPSTarget;
import de.ralvovan.ilc.model.xmlcontainers.LootPingItem;
import de.ralvovan.ilc.service.parsers.AbilitySpy;
import de.ralvovan.ilc.service.parsers.DPSParser;
import de.ralvovan.ilc.service.parsers.LootPing;
import de.ralvovan.ilc.service.parsers.QuestSpy;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CombatLogTest {

	/**
	 * The loot-ping config, companion.log and the quest spy file are all read from or written to
	 * this folder.
	 */
	private static final Path WORKSPACE = Path.of(Platform.getInstanceLocation().getURL().getPath());

	@BeforeAll
	static void writeLootPingFile() throws Exception {
		Files.createDirectories(WORKSPACE);
		// Iron Ore pings on every loot; Gem has target 3 and pings only when its total reaches
		// that target.
		Files.writeString(WORKSPACE.resolve(LootPing.LOOTPING_FILE), """
				<ns2:lootPingItemList xmlns:ns2="de.ralvovan.ilc.lootpingmodel">
				<Item><name>Iron Ore</name><limitping>always</limitping></Item>
				<Item><name>Gem</name><target>3</target><limitping>target</limitping></Item>
				</ns2:lootPingItemList>""");
	}

	private static String at(int second, String text) {
		// The seconds are padded to two digits, so at(5, "x") gives the fixed prefix ending in
		// 10:00:05, then "] x".
		return String.format("[2026-01-01 10:00:%02d] %s", second, text);
	}

	/** A broker that records each topic sent, with the item for loot pings */
	private static IEventBroker recordingBroker(List<String> sent) {
		// Every call is recorded the same way whatever the method, taking args[0] as the topic and
		// args[1] as the data; returning add's true also satisfies the boolean result of send and
		// post.
		return (IEventBroker) Proxy.newProxyInstance(IEventBroker.class.getClassLoader(),
				new Class<?>[] { IEventBroker.class }, (proxy, method, args) -> sent.add(args[0]
						+ (args[1] instanceof LootPingItem item ? " " + item.getName() + " " + item.getCount() : "")));
	}

	/** Appends lines as the game's stand-in in stubs/ writes them */
	private static void append(Path log, String... lines) throws Exception {
		for (String line : lines) {
			// Each line gets a trailing period and is encoded as UTF-16BE with no byte order mark,
			// so the reader must decode that charset.
			Files.write(log, (line + ".\n").getBytes(StandardCharsets.UTF_16BE), StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		}
	}

	@Test
	void serviceTailsTheNewestLogIntoEveryParser() throws Exception {
		Path logs = ClientLookupsServiceTest.createGameFolder().resolve("logs");
		Files.createDirectories(logs);
		Files.writeString(logs.resolve("old.txt"), "").toFile().setLastModified(System.currentTimeMillis() - 60000);
		Path log = logs.resolve("combat.txt");
		// This line is written before the service exists; because reading starts at the file's
		// beginning, it still reaches the parsers, and the Fireball ability asserted later comes
		// from it.
		append(log, at(0, "Anna uses Fireball"));
		// The tests run with -fromStart
		ILogFileReaderService service = new LogFileReaderServiceImpl();
		List<String> sent = new ArrayList<>();
		service.setBroker(recordingBroker(sent));
		append(log, at(1, "Anna hits Goblin for 40 points of fire damage"),
				at(2, "Bren hits Goblin for 25 points of crushing damage and kills it"), at(3, "You loot 2 Iron Ore"),
				at(4, "New quest: The Lost Ring"));
		// The quest line is written last, so the test waits for it, up to 100 × 100 ms = 10 s,
		// before checking the earlier lines.
		for (int i = 0; i < 100 && service.getQuestSpy().getQuests().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(log.toFile(), service.getCurrentFile());
		DPSTarget goblin = service.getDPSParser().getTargets().get(0);
		assertTrue(goblin.isKilled());
		assertEquals(2, goblin.getAttackers().size());
		// The target span runs from the hit at second 1 to the kill at second 2, so 00:00:01; each
		// attacker has one hit, so their dps equals their damage.
		assertTrue(Files.readString(WORKSPACE.resolve("companion.log"))
				.contains("[[Goblin]] Time: 00:00:01    Top Damage (Dps): Anna: 40 (40)    Bren: 25 (25)"));
		// Anna's first hit creates the target, Bren's hit adds an attacker, and Iron Ore pings at
		// once with count 2.
		assertEquals(List.of("TOPIC_DPSPARSER/NEWTARGET", "TOPIC_DPSPARSER/NEWATTACKER",
				"TOPIC_LOOTPING/PING Iron Ore 2"), sent);
		assertEquals(2, service.getLootPing().getItems().get(0).getCount());
		AbilitySpyEntity anna = service.getAbilityspy().getEntities().get(0);
		assertEquals("Fireball", anna.getAbilities().get(0).getName());
		assertEquals("fire", anna.getDamagetypes().get(0).getName());
		assertEquals(List.of("Find the ring near the well.", "It lies east of the gate.", "Bring it back."),
				service.getQuestSpy().getQuests().get(0).getTexts());
		assertTrue(Files.readString(WORKSPACE.resolve(QuestSpy.QUESTSPY_FILE)).contains("<name>The Lost Ring</name>"));
	}

	@Test
	void dpsSumsHitsAndRatesWholeSeconds() {
		DPSParser parser = new DPSParser();
		List<String> sent = new ArrayList<>();
		parser.setBroker(recordingBroker(sent));
		// The first hit creates the target and only sends NEWTARGET; later hits by the same
		// attacker send UPDATEATTACKER.
		parser.parseLine(at(0, "Anna hits Goblin for 300 points of fire damage"));
		// A line that does not match the hit pattern is ignored, so the hit count stays 1.
		parser.parseLine("Anna waves at Goblin");
		DPSAttacker anna = parser.getTargets().get(0).getAttackers().get(0);
		assertEquals(1, anna.getHitscount());
		// The trailing period is accepted just like a line without one.
		parser.parseLine(at(0, "Anna hits Goblin for 100 points of fire damage."));
		// A span under one second gives the total damage
		assertEquals(400, anna.getDps());
		parser.parseLine(at(30, "Anna hits Goblin for 500 points of cold damage"));
		// The hits total 900 over a span from second 0 to second 30, so the rate is 900 / 30 = 30.
		assertEquals(30, anna.getDps());
		assertEquals(100, anna.getMindamage());
		assertEquals(500, anna.getMaxdamage());
		assertEquals(3, anna.getHitscount());
		// Damage is summed per type: fire 300 + 100 = 400, and cold 500.
		assertEquals(Map.of("fire", 400, "cold", 500), anna.getDamageTypes());
		assertEquals(1, parser.getTargets().size());
		assertEquals(List.of("TOPIC_DPSPARSER/NEWTARGET", "TOPIC_DPSPARSER/UPDATEATTACKER",
				"TOPIC_DPSPARSER/UPDATEATTACKER"), sent);
	}

	@Test
	void killedFollowsTheLatestHit() {
		DPSParser parser = new DPSParser();
		parser.parseLine(at(0, "Anna hits Goblin for 5 points of fire damage and kills it"));
		DPSTarget goblin = parser.getTargets().get(0);
		assertTrue(goblin.isKilled());
		parser.parseLine(at(1, "Bren hits Goblin for 5 points of fire damage"));
		// Killed reflects only the latest hit, so a later hit without "and kills it" clears it.
		assertFalse(goblin.isKilled());
	}

	@Test
	void topDamageLineStopsBefore395Characters() {
		DPSParser parser = new DPSParser();
		// There are twenty attackers with 40-character names, dealing 10 to 29 damage in one hit
		// each at seconds 10 to 29.
		for (int i = 10; i < 30; i++) {
			parser.parseLine(at(i, "Attacker" + "x".repeat(30) + i + " hits Goblin for " + i + " points of fire damage"));
		}
		// Each entry like "Attacker…29: 29 (29)" plus its separator takes about 53 characters
		// after a 47-character prefix, so about six entries fit under 395.
		String line = parser.getTargets().get(0).getTopDamage();
		assertTrue(line.startsWith("[[Goblin]] Time: 00:00:19    Top Damage (Dps): Attacker"));
		assertTrue(line.length() < 395 && line.length() > 395 - 50, line);
		// Entries run from the highest damage down, so 29 is shown and 10 is cut.
		assertTrue(line.contains("29: 29 (29)") && !line.contains("10: 10 (10)"));
	}

	@Test
	void lootPingsAlwaysOrOnceAtTheTarget() {
		List<String> pings = new ArrayList<>();
		LootPing lootPing = new LootPing();
		lootPing.setBroker(recordingBroker(pings));
		for (String loot : List.of("2 Iron Ore", "2 Gem", "2 Gem", "1 Gem", "1 Iron Ore", "5 Rock")) {
			lootPing.parseLine(at(0, "You loot " + loot));
		}
		// Iron Ore pings on every loot with its running total, 2 then 3. Gem pings once, when its
		// total reaches 4 and so passes target 3, and not again at 5. Rock has no config entry and
		// never pings.
		assertEquals(List.of("TOPIC_LOOTPING/PING Iron Ore 2", "TOPIC_LOOTPING/PING Gem 4",
				"TOPIC_LOOTPING/PING Iron Ore 3"), pings);
	}

	@Test
	void abilitySpyDropsDuplicateNamesAndSortsEntities() {
		AbilitySpy spy = new AbilitySpy();
		for (String line : List.of("Zed uses Fireball", "Zed uses Fireball", "Anna hits Zed for 5 points of fire damage",
				"Anna hits Zed for 7 points of fire damage")) {
			spy.parseLine(at(0, line));
		}
		List<AbilitySpyEntity> entities = spy.getEntities();
		assertEquals("Anna", entities.get(0).getName());
		assertEquals(1, entities.get(0).getDamagetypes().size());
		// The two "uses Fireball" lines keep one ability, the two fire hits keep one damage type,
		// and entities are sorted by name, so Anna comes before Zed.
		assertEquals(1, entities.get(1).getAbilities().size());
	}

	@Test
	void unknownQuestIsNotKept() throws Exception {
		// The quest spy checks titles against the lookups in this folder.
		ClientLookupsServiceTest.createGameFolder();
		QuestSpy spy = new QuestSpy();
		// The title has no lookup node, so no quest is added.
		spy.parseLine(at(0, "New quest: The Found Ring"));
		assertTrue(spy.getQuests().stream().noneMatch(quest -> quest.getName().equals("The Found Ring")));
	}
}
