package de.ralvovan.ilc.service.filereaders;

import de.ralvovan.ilc.logger.ILCLogger;
import de.ralvovan.ilc.model.containers.ClientLookupsNode;
import de.ralvovan.ilc.model.containers.ClientLookupsQuest;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * This service will parse the ClientLookups.def file into a list of ClientLookupsNodes.
 * 
 * These ClientLookupsNodes can be obtained through the given methods of this interface.
 */
public class ClientLookupsServiceImpl implements IClientLookupsService {

    private static Logger logger = ILCLogger.getInstance().getLogger();
    private IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("de.ralvovan.ilc");

    private ArrayList<ClientLookupsNode> list;

    /* Constant values */
    private static final String CLIENTLOOKUPS_FILE = "/resources/ClientLookups.def";

    /**
     * This method will cause the ClientLookupsServiceImpl to parse the ClientLookups.def file. It will
     * then save all the nodes.</br>
     * </br>
     * This should be the first Method called.
     * 
     */
    @Override
    public void parse() {
        // Each call starts a fresh list, so a second parse() replaces all earlier nodes instead of
        // appending to them.
        list = new ArrayList<ClientLookupsNode>();
        BufferedReader reader = null;
        try {
            // The file path is the preference "istariaDirectory" followed by the constant. An
            // unset preference makes the path relative, starting at "/resources".
            logger.debug(
                    "Starting to parse " + prefs.get("istariaDirectory", "") + CLIENTLOOKUPS_FILE);

            reader = new BufferedReader(
                    new FileReader(prefs.get("istariaDirectory", "") + CLIENTLOOKUPS_FILE));

            long starttime = System.currentTimeMillis();
            String line;

            /**
             * used multiline types. e.g. multiline strings
             */
            String multitype;

            // Any line with "= " followed by a value counts as a key/value line. Every other
            // non-brace line is treated as a continuation of the last text or keyword.
            Pattern patternIsValue = Pattern.compile("^.*?=\\s(.*?)$");
            Pattern patternElookuptype = Pattern.compile("^int elookuptype = (\\d+)$");
            Pattern patternId = Pattern.compile("^int id = (\\d+)$");
            Pattern patternEtype = Pattern.compile("^int etype = (.*?)$");
            Pattern patternText = Pattern.compile("^string text = \"(.*?)\"$");
            Pattern patternKeyword = Pattern.compile("^string keyword = \"(.*?)\"$");

            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.contains("LOOKUP_NODE")) {
                    ClientLookupsNode node = new ClientLookupsNode();
                    // Assumes the line right after LOOKUP_NODE holds only the opening brace.
                    // Whatever is on that line is skipped unread.
                    reader.readLine(); // read the "{" following the LOOKUP_NODE. Just ignore
                    // Continuation state resets per node, so a multiline string never carries over
                    // into the next node.
                    multitype = "";
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        // A line starting with "}" ends the node; a "}" inside a quoted text value
                        // does not.
                        if (line.startsWith("}")) { // end of node found
                            break;
                        }
                        if (patternIsValue.matcher(line).matches()) {
                            // A new key line ends any running multiline value. Only a text or
                            // keyword match sets the state again below.
                            multitype = "";
                            // check all the different patterns
                            Matcher matcherElookuptype = patternElookuptype.matcher(line);
                            Matcher matcherId = patternId.matcher(line);
                            Matcher matcherEType = patternEtype.matcher(line);
                            Matcher matcherText = patternText.matcher(line);
                            Matcher matcherKeyword = patternKeyword.matcher(line);

                            if (matcherElookuptype.matches()) {
                                node.setElookuptype(Integer.valueOf(matcherElookuptype.group(1)));
                            }

                            if (matcherId.matches()) {
                                node.setId(Integer.valueOf(matcherId.group(1)));
                            }

                            if (matcherEType.matches()) {
                                node.setEtype(matcherEType.group(1));
                            }

                            if (matcherText.matches()) {
                                node.addText(matcherText.group(1));
                                multitype = "text";
                            }

                            if (matcherKeyword.matches()) {
                                node.addKeyword(matcherKeyword.group(1));
                                multitype = "keyword";
                            }
                        } else {
                            if (multitype.equals("text")) {
                                node.addText(line);
                                logger.debug("Adding multitext line to texts: " + line);
                            }
                            if (multitype.equals("keyword")) {
                                node.addKeyword(line);
                                logger.debug("Adding multitext line to keywords: " + line);
                            }
                        }
                    }
                    // A node is added even if the file ends before its closing brace.
                    list.add(node);
                }
            }

            logger.debug("Parsing took: " + (System.currentTimeMillis() - starttime) + " milliseconds.");
            logger.debug(list.size() + " nodes created.");

        } catch (FileNotFoundException e) {
            logger.throwing(e);
        } catch (NumberFormatException e) {
            logger.throwing(e);
        } catch (IOException e) {
            logger.throwing(e);
        } finally {
            // Closed also when an exception is thrown. Errors are only logged, and the list keeps
            // whatever nodes were parsed before the failure.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    logger.throwing(e);
                }
            }
        }
    }

    @Override
    public ClientLookupsQuest getQuest(String name) {
        ClientLookupsQuest quest = null;
        // Matching is case-sensitive and by substring, so the first node whose text merely
        // contains the name wins.
        outer: for (ClientLookupsNode node : list) {
            List<String> texts = node.getTexts();
            for (String text : texts) {
                if (text.contains(name)) {
                    quest = new ClientLookupsQuest();
                    quest.setName(name);
                    quest.setId(node.getId());
                    // The node's texts are gathered across all nodes sharing its id, leaving out
                    // the title and icon entries.
                    quest.addTexts(getTextsById(node.getId(), name));
                    break outer;
                }
            }
        }
        // Callers always get a quest back and must check its invalid flag rather than test for
        // null.
        if (quest == null) { // we did not find this quest in the clientlookups.def
            quest = new ClientLookupsQuest();
            quest.setName(name);
            quest.setInvalid(true);
        }
        return quest;
    }

    /**
     * returns all the texts associated to the given id
     * 
     * @param id
     *            the id to search
     * @param titleexclude
     *            the title which should be excluded, if it is contained in one of the texts in the node
     * @return
     */
    private List<String> getTextsById(int id, String titleexclude) {
        List<String> texts = new ArrayList<String>();
        // Order comes from ClientLookupsNode's natural ordering, not from file order.
        for (String text : getTextsById(id)) {
            if (text.contains(titleexclude) || text.contains("icon_")) { // don't need title or icon
                                                                                // files
                continue;
            }
            texts.add(text);
        }
        return texts;
    }

    @Override
    public List<String> getTextsById(int id) {
        List<String> texts = new ArrayList<String>();
        ArrayList<ClientLookupsNode> nodes = new ArrayList<ClientLookupsNode>();
        for (ClientLookupsNode node : list) {
            if (node.getId() == id) {
                nodes.add(node);
            }
        }
        // All nodes with this id are merged in sorted order. An unknown id gives an empty list.
        Collections.sort(nodes);
        for (ClientLookupsNode node : nodes) {
            texts.addAll(node.getTexts());
        }
        return texts;
    }

    /**
     * returns the id of the node in which we find the phrase, or -1 if not found.
     * 
     * @param phrase
     *            The text to search for.
     * @return
     *         the id of the matched node, or -1 if not found
     */
    @Override
    public int getNodeId(String phrase) {
        for (ClientLookupsNode node : list) {
            List<String> texts = node.getTexts();
            for (String text : texts) {
                // Unlike getQuest, this match ignores case.
                if (text.toLowerCase().contains(phrase.toLowerCase())) {
                    return node.getId();
                }
            }

        }
        return -1;
    }

    @Override
    public List<ClientLookupsNode> getNodes() {
        // Returns the live internal list, not a copy. It is null until parse() has run.
        return this.list;
    }

}
