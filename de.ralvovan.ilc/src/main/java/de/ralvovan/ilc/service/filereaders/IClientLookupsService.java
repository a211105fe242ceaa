package de.ralvovan.ilc.service.filereaders;

import de.ralvovan.ilc.model.containers.ClientLookupsNode;
import de.ralvovan.ilc.model.containers.ClientLookupsQuest;

import java.util.List;

/**
 * This interface will parse the ClientLookups.def file into a list of ClientLookupsNodes.
 * 
 * These ClientLookupsNodes can be obtained through the given methods of this interface.
 */
public interface IClientLookupsService {

    /**
     * This method will cause the ClientLookupsServiceImpl to parse the config file. </br>
     * </br>
     * This should be the first Method called.
     * 
     */
    void parse();

    /**
     * This method will return a single ClientLookupsQuest that contains the given title, or a quest marked as
     * invalid if it wasn't found.
     * If there are more than one Entries containing the title, only the first found Entry will be returned
     * 
     * @param title
     *            the string to search in the ClientLookups.def
     * @return the ClientLookupsQuest containing the title, or an invalid ClientLookupsQuest if it wasn't found at all
     */
    ClientLookupsQuest getQuest(String title);

    /**
     * 
     * @param phrase
     * @return the id of the node in which we find the phrase, or -1 if not found
     */
    public int getNodeId(String phrase);

    /**
     * finds all texts associated to this id
     * 
     * @param id
     *            the nodes id
     * @return
     *         a list of strings for this entry
     */
    public List<String> getTextsById(int id);

    /**
     * 
     * @return
     *         a list of all ClientLookupsNodes
     */
    public List<ClientLookupsNode> getNodes();
}
