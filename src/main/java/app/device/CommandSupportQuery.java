/*
 * Answers a command-support query by checking each requested service's command ids against a fixed
 * table of service ids and their command ids, built again on every query. querySupport walks the
 * request in order, finds the table entry with the same service id, and builds a flag list aligned
 * one-to-one with the requested commands. The results are wrapped in a Response with code 100000.
 * One service's command list in the table depends on a device feature flag read each time the
 * table is built.
 */
package app.device;

import collection.ListOf1;
import collection.ListOf2;
import collection.ListOfArray;

import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.SupportCommand;
import com.yc.nadalsdk.bean.SupportCommandRequest;
import com.yc.nadalsdk.ble.open.DeviceModeJX;

import java.util.ArrayList;
import java.util.List;

public class CommandSupportQuery {
    /**
     * Single shared instance, created on first use by getInstance; the class holds no other state.
     */
    public static CommandSupportQuery instance;

    /**
     * Declared synchronized, so two threads calling at once cannot each see null and create
     * separate instances.
     */
    public static synchronized CommandSupportQuery getInstance() {
        if (instance == null) {
            instance = new CommandSupportQuery();
        }
        return instance;
    }

    /**
     * Output keeps the request's order and one result per requested set, each with the same
     * service id and a flag list as long as its command list. Example: a request for service 8
     * with commands [1, 2, 3] meets the table entry [1, 3] for service 8 and yields [1, 0, 1]. An
     * empty request gives an empty result list.
     */
    public Response querySupport(SupportCommandRequest req) {
        List<SupportCommandRequest.CommandSet> commandSets = req.getCommandSetList();
        // Built once per call, before the loop, so every requested set is checked against the same
        // table.
        List<SupportCommandRequest.CommandSet> todo = buildSupportedCommands();
        SupportCommand supportCommand = new SupportCommand();
        List<SupportCommand.CommandSetResult> results = new ArrayList<>();
        for (int i = 0; i < commandSets.size(); i++) {
            SupportCommand.CommandSetResult commandSetResult = new SupportCommand.CommandSetResult();
            // Becomes 1 only when a table entry with this service id is found; supported keeps the
            // empty list otherwise.
            int found = 0;
            List<Integer> supported = new ArrayList<>();
            int serviceId = commandSets.get(i).getServiceId();
            List<Integer> commandList = commandSets.get(i).getCommandList();
            int j = 0;
            // Linear search that stops at the first matching service id; each id occurs once in
            // the table, so the match is unique.
            while (true) {
                if (j >= todo.size()) {
                    break;
                }
                if (todo.get(j).getServiceId() != serviceId) {
                    j++;
                } else {
                    found = 1;
                    supported = todo.get(j).getCommandList();
                    break;
                }
            }
            commandSetResult.setServiceId(serviceId);
            // 1 marks a supported command, 0 an unsupported one
            if (found != 0) {
                List<Integer> list3 = new ArrayList<>();
                for (int i2 = 0; i2 < commandList.size(); i2++) {
                    // A command id repeated in the request is checked separately and gets its own
                    // flag each time.
                    if (supported.contains(commandList.get(i2))) {
                        list3.add(1);
                    } else {
                        list3.add(0);
                    }
                }
                commandSetResult.setCommandList(list3);
            } else {
                // A service id absent from the table still gets one 0 per requested command, so
                // the result list is never shorter than the request.
                List<Integer> list4 = new ArrayList<>();
                for (int i3 = 0; i3 < commandList.size(); i3++) {
                    list4.add(0);
                }
                commandSetResult.setCommandList(list4);
            }
            results.add(commandSetResult);
        }
        supportCommand.setCommandSetResultList(results);
        // Code 100000 is returned on every path; this method reports no failure through the code.
        return new Response(100000, supportCommand);
    }

    /**
     * Returns 17 CommandSet entries, one per distinct service id; the order of the adds does not
     * affect lookups in querySupport.
     */
    public final List<SupportCommandRequest.CommandSet> buildSupportedCommands() {
        List<SupportCommandRequest.CommandSet> supportedSets = new ArrayList<>();
        List<Integer> list0 =ListOfArray.of(new Integer[]{2, 3, 4, 5, 6, 7, 8, 9, 13, 33, 41, 42, 49, 56, 67, 69, 70});
        // When the device lacks the 1 << 14 feature flag, service 1 uses a list without 41 and 42,
        // so it has 15 command ids instead of 17.
        if (!DeviceModeJX.isHasFunction_2(1 << 14)) {
            list0 = ListOfArray.of(new Integer[]{2, 3, 4, 5, 6, 7, 8, 9, 13, 33, 49, 56, 67, 69, 70});
        }
        List<Integer> list1 =ListOfArray.of(new Integer[]{1,2, 3, 6, 7, 10, 11, 12, 13, 15, 22, 30, 31, 32, 33, 34, 35, 36, 37, 40, 42});
        List<Integer> list2 =ListOfArray.of(new Integer[]{1, 3, 5, 9, 23, 28, 29, 30, 33, 34, 35, 1000});
        List<Integer> data_3 =ListOf2.of(3, 4);
        List<Integer> data_4 =ListOf2.of(1, 3);
        List<Integer> data_5 =ListOf1.of(11);
        List<Integer> data_6 =ListOf2.of(1, 4);
        List<Integer> data_7 =ListOf3.of(1, 2, 3);
        List<Integer> data_8 =ListOf4.of(1, 2, 4, 5);
        List<Integer> data_9 =ListOf3.of(1, 1000, 1001);
        List<Integer> data_10 =ListOf9.of(1, 2, 3, 4, 5, 8, 9, 1000, 1002);
        List<Integer> data_11 =ListOf7.of(4, 5, 7, 8, 9, 10, 12);
        List<Integer> data_12 =ListOf10.of(1, 2, 3, 7, 8, 9, 10, 11, 17, 18);
        supportedSets.add(new SupportCommandRequest.CommandSet(8, ListOf2.of(1, 3)));
        supportedSets.add(new SupportCommandRequest.CommandSet(4, ListOf2.of(1, 2)));
        supportedSets.add(new SupportCommandRequest.CommandSet(3, ListOf4.of(1001, 1003, 1004, 1005)));
        supportedSets.add(new SupportCommandRequest.CommandSet(1, list0));
        supportedSets.add(new SupportCommandRequest.CommandSet(7, list1));
        supportedSets.add(new SupportCommandRequest.CommandSet(12, ListOf1.of(1)));
        supportedSets.add(new SupportCommandRequest.CommandSet(25, list2));
        supportedSets.add(new SupportCommandRequest.CommandSet(60, data_3));
        supportedSets.add(new SupportCommandRequest.CommandSet(11, data_4));
        supportedSets.add(new SupportCommandRequest.CommandSet(10, data_5));
        supportedSets.add(new SupportCommandRequest.CommandSet(50, data_6));
        supportedSets.add(new SupportCommandRequest.CommandSet(37, data_7));
        supportedSets.add(new SupportCommandRequest.CommandSet(2, data_8));
        supportedSets.add(new SupportCommandRequest.CommandSet(9, data_9));
        supportedSets.add(new SupportCommandRequest.CommandSet(39, data_10));
        supportedSets.add(new SupportCommandRequest.CommandSet(15, data_11));
        supportedSets.add(new SupportCommandRequest.CommandSet(23, data_12));
        return supportedSets;
    }
}
