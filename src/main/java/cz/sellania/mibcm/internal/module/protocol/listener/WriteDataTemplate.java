/*
 * Drives a discovery chain on top of the logging base: each URL listed in a dir response becomes
 * an interface command sent through the client. Interface and function responses that reach this
 * template are handed to XmlUtilService instead of being logged. Protocol and challenge responses
 * and the authenticate callback keep the base logging.
 */
package cz.sellania.mibcm.internal.module.protocol.listener;

import cz.sellania.mibcm.internal.module.protocol.ExlapClient;
import cz.sellania.mibcm.internal.module.protocol.ProtocolController;
import cz.sellania.mibcm.internal.module.protocol.command.InterfaceCommand;
import cz.sellania.mibcm.internal.module.protocol.response.DirResponse;
import cz.sellania.mibcm.internal.module.protocol.response.FunctionResponse;
import cz.sellania.mibcm.internal.module.protocol.response.InterfaceResponse;
import cz.sellania.mibcm.internal.module.protocol.response.common.MatchUrl;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.XmlUtilService;

import java.util.List;

public class WriteDataTemplate extends DefaultProtocolTemplate {

    public WriteDataTemplate(ExlapClient exlapClient) {
        super(exlapClient);
    }

    @Override
    public void onDirResponseReceived(DirResponse dirResponse) {
        List<MatchUrl> urls = dirResponse.getUrls();
        // A null list sends nothing, and so does an empty one.
        if (urls != null) {
            for (MatchUrl url : urls) {
                // Each command gets a fresh id from ProtocolController, so a list of three URLs
                // sends three commands with three ids.
                exlapClient.makeCommand(
                        createInterfaceCommand(ProtocolController.createId(), url.getUrl()
                        )
                );
            }
        }
    }

    private InterfaceCommand createInterfaceCommand(long id, String url) {
        return new InterfaceCommand(id, url);
    }

    @Override
    public void onInterfaceResponseReceived(InterfaceResponse interfaceResponse) {
        XmlUtilService.writeDataObjectAsJava(interfaceResponse);
    }

    @Override
    public void onFunctionResponseReceived(FunctionResponse functionResponse) {
        XmlUtilService.createFunctionAsJava(functionResponse.getFunctionXmlElement());
    }
}
