/*
 * Runs a whole scene through the scene screens' view models against TestApp's cloud: a delay
 * action through AddSceneDelayActivityVM and a device action through TSmartApi, each turned into a
 * SceneActionEntity holding the id from its reply, then combined into one scene by
 * SceneActivityVM. FragmentSceneVM lists the family's scenes, and a SceneActivity built for the
 * listed scene shows its name and actions. Every VM result is read from LiveData that Await.until
 * polls until it holds a value. Execution, detail and deletion follow, and a direct SDK detail
 * request then confirms that the scene is gone.
 */
package com.velrivik.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velrivik.host.Got;
import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.smartlib.vm.AddSceneDelayActivityVM;
import com.velrivik.smartlib.vm.FragmentSceneVM;
import com.velrivik.smartlib.vm.SceneActivityVM;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.SceneActionEntity;
import com.velrivik.tsmart.cloud.entity.SceneEntity;
import com.velrivik.tsmart.interfaces.TSmartApi;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.bean.FamilyEvent;
import com.velrivik.smartlib.ui.scene.SceneActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The scene job through the scene screens' VMs against the stand-in cloud: a delay action (delay screen) and a
 * device action, a new scene made of them (scene screen), the family's scene list, the edit screen showing it,
 * executing and deleting it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SceneTest {

    @Test
    public void addListExecuteAndDeleteAScene() throws Exception {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        String familyId = TestApp.cloud.familyIds(account).get(0);
        String product = TestApp.cloud.addProduct("Heater", "Noritz", "1001", 1);
        TestApp.cloud.addDevice(familyId, TestApp.cloud.roomIds(familyId).get(0), product, "uid-scene-1", "Boiler");
        FamilyEntity family = new FamilyEntity();
        // Only the id is set; each VM's init takes this family and works within it.
        family.setId(familyId);

        AddSceneDelayActivityVM delayVm = new AddSceneDelayActivityVM();
        delayVm.init(family);
        // 90 is the delay that the scene list must show below.
        delayVm.addSceneAction(90);
        Await.until(() -> delayVm.getAddSceneActionLiveData().getValue() != null);
        SceneActionEntity delay = new SceneActionEntity();
        // The delay action's id is read from the JSON reply kept in the LiveData.
        delay.setId(new JSONObject(delayVm.getAddSceneActionLiveData().getValue()).optString("id"));
        delay.setDelay(90);

        Got<String> added = new Got<String>() {};
        TSmartApi.TSmartSceneLinkage().addSceneAction(familyId, "uid-scene-1", "[{\"i\":1,\"t\":1,\"v\":1,\"n\":\"On\"}]", null, added);
        assertEquals(null, added.await().message);
        SceneActionEntity device = new SceneActionEntity();
        device.setId(new JSONObject(added.data).optString("id"));
        // The device action has delay -1, unlike the delay action's 90.
        device.setDelay(-1);

        SceneEntity scene = new SceneEntity();
        scene.setSceneName("Morning");
        scene.setPic("3");
        List<SceneActionEntity> actions = new ArrayList<>();
        // Action order is kept: index 0 is the delay and index 1 is the device, as the list checks
        // below expect.
        actions.add(delay);
        actions.add(device);
        scene.setSceneActions(actions);
        SceneActivityVM sceneVm = new SceneActivityVM();
        sceneVm.init(family);
        sceneVm.addScene(scene);
        Await.until(() -> sceneVm.getAddSceneLiveData().getValue() != null);
        assertTrue(sceneVm.getAddSceneLiveData().getValue());

        FragmentSceneVM listVm = new FragmentSceneVM();
        listVm.init(family);
        // Page 1 holds the family's only scene.
        listVm.loadListData(1);
        Await.until(() -> listVm.getListData().getValue() != null);
        List<SceneEntity> list = listVm.getListData().getValue();
        assertEquals(1, list.size());
        assertEquals("Morning", list.get(0).getSceneName());
        assertEquals(2, list.get(0).getSceneActions().size());
        assertEquals(90, list.get(0).getSceneActions().get(0).getDelay());
        // The device action is shown with the name of its device, Boiler.
        assertEquals("Boiler", list.get(0).getSceneActions().get(1).getDeviceName());

        // the edit screen shows the scene it is opened with
        family.setUserType(0);
        FamilyEvent event = new FamilyEvent();
        event.setFamilyEntity(family);
        EventBus.getDefault().postSticky(event);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), SceneActivity.class).putExtra("sceneId", list.get(0).getId());
        SceneActivity screen = Robolectric.buildActivity(SceneActivity.class, edit).setup().get();
        TextView name = screen.findViewById(R.id.tv_scene_name_value);
        Await.until(() -> "Morning".contentEquals(name.getText()));
        RecyclerView actionList = screen.findViewById(R.id.rv_scene);
        // The count includes the footer, so a scene with two actions gives 3.
        assertEquals(3, actionList.getAdapter().getItemCount()); // two actions and the "add action" footer

        listVm.sceneExecute(list.get(0).getId());
        // The wait only needs a reply to arrive; its value is not checked.
        Await.until(() -> listVm.getSceneExecuteLiveData().getValue() != null);

        sceneVm.sceneDetail(list.get(0).getId());
        Await.until(() -> sceneVm.getSceneDetailLiveData().getValue() != null);
        // The detail returns the picture "3" given to the scene when it was made.
        assertEquals("3", sceneVm.getSceneDetailLiveData().getValue().getPic());
        sceneVm.deleteScene(list.get(0));
        Await.until(() -> sceneVm.getDeleteSceneLiveData().getValue() != null);
        assertTrue(sceneVm.getDeleteSceneLiveData().getValue());

        Got<SceneEntity> detail = new Got<SceneEntity>() {};
        TSmartApi.TSmartSceneLinkage().sceneDetail(familyId, list.get(0).getId(), detail);
        // A deleted scene's detail request fails with the same code the linkage test expects for a
        // deleted linkage.
        assertEquals(Integer.valueOf(200304), detail.await().code);
    }
}
