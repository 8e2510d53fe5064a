/*
 * One shared instance: querySupportService scans the command sets from CommandSupportQuery for a
 * matching service id, and querySupportServiceList maps that check over a list.
 */
package app.device;

import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.SupportCommandRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务是否支持：本地答复，依据 CommandSupportQuery 的支持表（有该服务的命令集即支持，1 支持 0 不支持）
 */
public class ServiceSupportManager {
    private static final ServiceSupportManager INSTANCE = new ServiceSupportManager();

    public static ServiceSupportManager getInstance() {
        return INSTANCE;
    }

    public int querySupportService(int serviceType) {
        // buildSupportedCommands is called once per query, so a list of n services calls it n
        // times.
        for (SupportCommandRequest.CommandSet set : CommandSupportQuery.getInstance().buildSupportedCommands()) {
            if (set.getServiceId() == serviceType) {
                return 1;
            }
        }
        return 0;
    }

    public Response querySupportServiceList(List serviceTypes) {
        List<Integer> result = new ArrayList<>();
        for (Object serviceType : serviceTypes) {
            // Each element must be an Integer, and a null one fails on unboxing; results keep
            // input order, e.g. [3, 9] with only 3 present gives [1, 0].
            result.add(querySupportService((Integer) serviceType));
        }
        return new Response(100000, result);
    }
}
