package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.velrivik.host.Got;
import com.velrivik.host.GotPage;
import com.velrivik.host.MeshNodes;
import com.velrivik.host.TestApp;
import com.velrivik.stubs.cloud.StandInCloud;
import com.velrivik.tsmart.cloud.entity.CustomSceneEntity;
import com.velrivik.tsmart.cloud.entity.DeviceSceneLinkageIdListEntity;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FamilyLocation;
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;
import com.velrivik.tsmart.cloud.entity.MeshEntity;
import com.velrivik.tsmart.cloud.entity.SceneActionRec;
import com.velrivik.tsmart.cloud.entity.SceneEntity;
import com.velrivik.tsmart.cloud.entity.SceneEntityForDeviceList;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.WeatherEntity;
import com.velrivik.tsmart.interfaces.ITSmartFamily;
import com.velrivik.tsmart.interfaces.ITSmartSceneLinkage;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The SDK's family and scene calls no screen makes (counts, order, rooms, location, recommended, custom and mesh scenes). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class FamilySceneSdkTest {
    /**
     * One JSON command entry, used as the recommended scene's command, the linkage action's
     * command and the mesh scene action's command.
     */
    private static final String ON = "[{\"i\":1,\"t\":0,\"v\":\"1\"}]";

    @Test
    public void countsOrderRoomsLocationAndRecommendedCustomAndMeshScenes() {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        StandInCloud cloud = TestApp.cloud;
        String familyId = cloud.familyIds(account).get(0);
        String roomId = cloud.roomIds(familyId).get(0);
        String lamp = cloud.addProduct("Lighting", "Lamp", "LP1", 0);
        cloud.addPoint(lamp, 1, "Power", 0, "0");
        String desk = cloud.addDevice(familyId, roomId, lamp, "uid-s-1", "Desk lamp");
        String floor = cloud.addDevice(familyId, roomId, lamp, "uid-s-2", "Floor lamp");
        ITSmartFamily family = TSmartApi.TSmartFamily();
        ITSmartSceneLinkage scenes = TSmartApi.TSmartSceneLinkage();

        // a recommended scene of the lamps' product becomes the desk lamp's custom scene
        cloud.addRecommendScene(lamp, "Reading light", "3", ON);
        Got<List<CustomSceneEntity>> recommended = new Got<List<CustomSceneEntity>>() {};
        scenes.recommendSceneList(familyId, recommended);
        // The first recommended scene is the one added for the lamp product; its name, command and
        // picture are copied into the custom scene.
        CustomSceneEntity reading = recommended.ok().get(0);
        Got<JsonObject> custom = new Got<JsonObject>() {};
        // With a null first argument the call makes a new custom scene, tied here to the desk lamp
        // only.
        scenes.customSceneAddOrEdit(null, familyId, reading.getSceneName(), reading.getCommand(), desk, 0, reading.getPic(), custom);
        custom.ok();
        Got<List<SceneEntity>> deskScenes = new Got<List<SceneEntity>>() {};
        scenes.customSceneList(desk, familyId, deskScenes);
        assertEquals("Reading light", deskScenes.ok().get(0).getSceneName());
        Got<List<SceneEntity>> floorScenes = new Got<List<SceneEntity>>() {};
        scenes.customSceneList(floor, familyId, floorScenes);
        // Custom scenes belong to a device, so the floor lamp has none even though it is the same
        // product in the same room.
        assertEquals(0, floorScenes.ok().size());
        GotPage<SceneEntityForDeviceList> home = new GotPage<SceneEntityForDeviceList>() {};
        TSmartApi.TSmartDevice().getSceneListForDeviceList(familyId, 1, 10, home);
        // The family's scene list for the device list shows the same custom scene.
        assertEquals("Reading light", home.await().rows.get(0).getSceneName());

        // a linkage acting on the desk lamp; the counts
        Got<String> action = new Got<String>() {};
        // The action is made first because addLinkage takes its id, which comes back inside the
        // JSON string this call returns.
        scenes.addLinkageAction(familyId, 0, "uid-s-1", ON, null, null, action);
        Got<JsonObject> linkage = new Got<JsonObject>() {};
        String actionId = com.google.gson.JsonParser.parseString(action.ok()).getAsJsonObject().get("id").getAsString(); // as the action screens read it
        scenes.addLinkage(familyId, "Night", "1", 0, "", actionId, linkage);
        String linkageId = linkage.ok().get("id").getAsString();
        Got<Integer> sceneCount = new Got<Integer>() {};
        family.getFamilySceneCount(familyId, sceneCount);
        // The family has only the one custom scene at this point, and the linkage does not add to
        // the scene count.
        assertEquals(1, (int) sceneCount.ok());
        Got<Integer> disabled = new Got<Integer>() {};
        family.getFamilyLinkageCount(familyId, 0, disabled);
        // Asking with 0 gives no linkages and asking with 1 gives the new one, so the second
        // argument picks which linkages are counted.
        assertEquals(0, (int) disabled.ok());
        Got<Integer> enabled = new Got<Integer>() {};
        family.getFamilyLinkageCount(familyId, 1, enabled);
        assertEquals(1, (int) enabled.ok());
        Got<List<DeviceSceneLinkageIdListEntity>> linkages = new Got<List<DeviceSceneLinkageIdListEntity>>() {};
        scenes.getDeviceLinkageIdList(Arrays.asList(desk, floor), linkages);
        // Entries come back in the order of the ids asked for: the desk lamp's entry has the
        // linkage and the floor lamp's is empty.
        assertEquals(Collections.singletonList(linkageId), linkages.ok().get(0).getLinkageId());
        assertEquals(0, linkages.data.get(1).getLinkageId().size());

        // the devices' order, the room's name, the family's location by a region
        Got<JsonObject> sorted = new Got<JsonObject>() {};
        // Putting the floor lamp first makes it the first entry in the family's device list.
        TSmartApi.TSmartDevice().familyDeviceSort(familyId, null, Arrays.asList(floor, desk), sorted);
        sorted.ok();
        GotPage<TBDevice> list = new GotPage<TBDevice>() {};
        TSmartApi.TSmartDevice().getFamilyDeviceList(familyId, null, null, list);
        assertEquals("Floor lamp", list.await().rows.get(0).getDeviceName());
        Got<JsonObject> room = new Got<JsonObject>() {};
        // Renames the family's room to "Study", as the room list read next shows.
        family.getFamilyRoomSetting(roomId, familyId, "Study", "room_3", room);
        room.ok();
        Got<List<FamilyRoomEntity>> rooms = new Got<List<FamilyRoomEntity>>() {};
        family.getFamilyRoomList(familyId, rooms);
        assertEquals("Study", rooms.ok().get(0).getRoomName());
        Got<JsonObject> located = new Got<JsonObject>() {};
        // The new region's id becomes the family's location id, so the location reads back as the
        // region's name.
        family.familySetLocationId(familyId, String.valueOf(cloud.addRegion(1, "Shanghai")), located);
        located.ok();
        Got<List<FamilyEntity>> families = new Got<List<FamilyEntity>>() {}; // the SDK's current family, as the home screen loads it
        family.getFamilyList(families);
        families.ok();
        Got<FamilyLocation> location = new Got<FamilyLocation>() {};
        family.getFamilyLocation(familyId, location);
        assertEquals("Shanghai", location.ok().getLocation());
        Got<WeatherEntity> weather = new Got<WeatherEntity>() {};
        family.getFamilyWeather(familyId, weather);
        assertEquals("Overcast", weather.ok().getResults().get(0).getNow().getText());

        // a mesh scene at a scene number of the mesh; the numbers of the mesh scenes acting on each device
        MeshEntity mesh = MeshNodes.mesh(familyId);
        // The bulb is a node of a new mesh in the family, and the scene action names it by the uid
        // taken from its device details.
        String bulb = MeshNodes.node(mesh, lamp, roomId, "A4:C1:38:00:00:21");
        Got<TBDevice> bulbInfo = new Got<TBDevice>() {};
        TSmartApi.TSmartDevice().getDeviceInfo(bulb, bulbInfo);
        Got<String> number = new Got<String>() {};
        // A free scene number of the mesh is requested first and then used as the mesh scene's
        // number.
        scenes.getSceneId(mesh.getMeshId(), number);
        SceneActionRec on = new SceneActionRec();
        on.setUid(bulbInfo.ok().getDeviceUid());
        on.setCommand(ON);
        Got<JsonObject> meshScene = new Got<JsonObject>() {};
        scenes.addScene(familyId, "Bulb on", "2", 0, mesh.getMeshId(), number.ok(), Collections.singletonList(on), meshScene);
        meshScene.ok();
        Got<List<DeviceSceneLinkageIdListEntity>> ids = new Got<List<DeviceSceneLinkageIdListEntity>>() {};
        // The bulb's entry lists the scene number and the desk lamp's is empty, again in the order
        // of the ids asked for.
        scenes.getDeviceSceneIdList(Arrays.asList(bulb, desk), ids);
        assertEquals(Collections.singletonList(number.data), ids.ok().get(0).getSceneId());
        assertEquals(0, ids.data.get(1).getSceneId().size());
        Got<String> next = new Got<String>() {};
        scenes.getSceneId(mesh.getMeshId(), next);
        // With the first number taken, the mesh hands out the next one; for example, if the first
        // were 5 the next would be 6.
        assertEquals(Integer.parseInt(number.data) + 1, Integer.parseInt(next.ok()));
    }
}
