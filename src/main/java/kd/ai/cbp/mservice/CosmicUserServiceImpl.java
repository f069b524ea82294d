/*
 * Builds a selection reply that lists the organizations the current user has joined, so the user
 * can pick an organization identity. Org ids come from UserServiceHelper and names from cached
 * bos_org records. The result is a ResponseModel converted to a JSONObject.
 */
package kd.ai.cbp.mservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.ai.cbp.model.ResponseModel;
import kd.ai.cbp.model.SelectsModel;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * @Classname CosmicUserServiceImpl
 */
public class CosmicUserServiceImpl implements CosmicUserService {

    private static final String ORG = "bos_org";
    public JSONObject doAiCommand(Map<String,Object> params){
        RequestContext ctx = RequestContext.get();
        long userId = ctx.getCurrUserId();
        // This text reply is returned when the user has joined no organization.
        ResponseModel responseModel = ResponseModel.createTextResponse("用户("+userId +")组织ID为空");

        List<Long> useOrgList = UserServiceHelper.getOrgsUserJoin(userId);
        long userMainOrgId = UserServiceHelper.getUserMainOrgId(userId);

        if(useOrgList.isEmpty())
            return (JSONObject)JSONObject.toJSON(responseModel);

        List<SelectsModel.SelectItem> selectItemList = new ArrayList<>(useOrgList.size());
        // Names are loaded in one cache lookup for all joined org ids and then read per id.
        Map<Object, DynamicObject> orgNameMap = BusinessDataServiceHelper.loadFromCache(useOrgList.toArray(), ORG);

        //将关联组织加入到组织中
        SelectsModel.SelectItem mainSelectItem = null;
        for (Long orgId : useOrgList) {
            String orgName = orgNameMap.get(orgId).getString("name");
            // Each option's value is the org id as a string and its label is the org's name field.
            SelectsModel.SelectItem selectItem = new SelectsModel.SelectItem(orgId + "", orgName);
            if(!orgId.equals(userMainOrgId)) {
                selectItemList.add(selectItem);
            }else{
                mainSelectItem = selectItem;
            }
        }
        //将主组织加入到最后，然后再反转
        if(mainSelectItem != null){
            selectItemList.add(mainSelectItem);
        }
        // Reversing puts the main org first and the others in reverse order: orgs [1, 2, 3] with
        // main 2 become [1, 3, 2], then [2, 3, 1]. If the main org is not among the joined ones,
        // the list is only reversed.
        Collections.reverse(selectItemList);

        responseModel = ResponseModel.createSelectsResponse(new SelectsModel("请选择你的组织身份", selectItemList));
        return (JSONObject)JSON.toJSON(responseModel);
    }
}
