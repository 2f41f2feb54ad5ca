package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velrivik.host.Got;
import com.velrivik.host.GotPage;
import com.velrivik.host.TestApp;
import com.velrivik.stubs.cloud.StandInCloud;
import com.velrivik.tsmart.cloud.entity.CountryEntity;
import com.velrivik.tsmart.cloud.entity.DataPointEntity;
import com.velrivik.tsmart.cloud.entity.DistrictWeatherEntity;
import com.velrivik.tsmart.cloud.entity.DomainEntity;
import com.velrivik.tsmart.cloud.entity.PanelInfoEntity;
import com.velrivik.tsmart.cloud.entity.RnVersionEntity;
import com.velrivik.tsmart.cloud.entity.TBAttributeRec;
import com.velrivik.tsmart.cloud.entity.TBBigCategory;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.VerificationCodeType;
import com.velrivik.tsmart.interfaces.ITSmartDevice;
import com.velrivik.tsmart.interfaces.ITSmartUser;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** The SDK's lookups (countries, domains, regions with weather, catalogues, data points, services, panels) against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LookupSdkTest {

    @Test
    public void countriesDomainsRegionsCataloguesPointsServicesAndPanelsAreLookedUp() {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        StandInCloud cloud = TestApp.cloud;
        ITSmartUser user = TSmartApi.TSmartUser();
        ITSmartDevice devices = TSmartApi.TSmartDevice();

        Got<List<CountryEntity>> countries = new Got<List<CountryEntity>>() {};
        user.getCountryList(countries);
        // The country is found by name rather than by index, so the cloud's ordering does not
        // matter; get() throws if no country has that name.
        CountryEntity japan = countries.await().data.stream().filter(c -> c.getCountryName().equals("Japan")).findFirst().get();
        assertEquals("81", japan.getCountryCode());
        Got<String> centre = new Got<String>() {};
        // The country code goes in as an int here, though the entity above holds it as the string
        // "81"; the answer must be the cloud's user-service URL.
        user.getCountry(81, centre);
        assertEquals(cloud.userUrl(), centre.await().data);
        Got<List<DomainEntity>> domains = new Got<List<DomainEntity>>() {};
        // Domains are looked up by the country's id, not its code, and the first one returned must
        // be the cloud's device URL.
        user.domainGet(japan.getId(), 1, domains);
        assertEquals(cloud.deviceUrl(), domains.await().data.get(0).getDomain());
        Got<List<DomainEntity>> stranger = new Got<List<DomainEntity>>() {};
        // The same number is asked about twice. As a login it has no account, and the cloud
        // answers 200110, the status the third-party test names NO_ACCOUNT. As a registration it
        // gets a list of two domains.
        user.domainRegisterGet("13999990000", 0, VerificationCodeType.createLoginType(), stranger);
        assertEquals(200110, (int) stranger.await().code);
        Got<List<DomainEntity>> newcomer = new Got<List<DomainEntity>>() {};
        user.domainRegisterGet("13999990000", 0, VerificationCodeType.createRegisterType(), newcomer);
        assertEquals(2, newcomer.await().data.size());

        // the provinces of China (region 1), with the weather of the places the cloud's table has
        cloud.addRegion(1, "Shanghai");
        cloud.addRegion(1, "Guangdong");
        Got<List<DistrictWeatherEntity>> weather = new Got<List<DistrictWeatherEntity>>() {};
        // The region id is passed as a string. Results keep the order in which the regions were
        // added, so index 1 is Guangdong, which has no weather entry and therefore a null now.
        TSmartApi.TSmartOther().districtWeatherList("1", weather);
        assertEquals("Overcast", weather.await().data.get(0).getNow().getText());
        assertEquals("Guangdong", weather.data.get(1).getDistrictName());
        assertNull(weather.data.get(1).getNow());

        String heater = cloud.addProduct("Water heater", "GQ-1", "GQ1", 0);
        String fridge = cloud.addProduct("Refrigerator", "R-1", "R1", 0);
        // This product is never put in a catalogue, so it must not appear as a category below.
        cloud.addProduct("Lighting", "Lamp", "LP1", 0);
        cloud.addToCatalogue(heater, "Kitchen and bath", true);
        cloud.addToCatalogue(fridge, "Kitchen and bath", false);
        // Both kitchen products share one catalogue name, so the plain catalogue has one big
        // category with two product categories. The united catalogue keeps only the heater, the
        // entry added with the flag true.
        Got<List<TBBigCategory>> catalogue = new Got<List<TBBigCategory>>() {};
        devices.getProductCatalogList(catalogue);
        assertEquals(1, catalogue.await().data.size());
        assertEquals("Kitchen and bath", catalogue.data.get(0).getCategorName());
        assertEquals(2, catalogue.data.get(0).getProductCategories().size());
        Got<List<TBBigCategory>> united = new Got<List<TBBigCategory>>() {};
        devices.getUnitedProductCatalogList(united);
        assertEquals(1, united.await().data.get(0).getProductCategories().size());
        assertEquals("GQ-1", united.data.get(0).getProductCategories().get(0).getProductList().get(0).getName());

        cloud.addPoint(heater, 1, "Power", 0, "1");
        // The temperature point gets bounds 30 to 60. Points are listed in the order they were
        // added, so row 1 reports the maximum of 60.
        cloud.addPoint(heater, 2, "Temperature", 5, "40").range(30, 60);
        String familyId = cloud.familyIds(account).get(0);
        // The device goes into the first family and first room the cloud lists for the new
        // account.
        String device = cloud.addDevice(familyId, cloud.roomIds(familyId).get(0), heater, "uid-lk-1", "Bath heater");
        Got<Map<String, TBAttributeRec>> held = new Got<Map<String, TBAttributeRec>>() {};
        devices.deviceDataPointList(device, held);
        assertEquals("40", held.await().data.get("Temperature").getValue());
        GotPage<DataPointEntity> points = new GotPage<DataPointEntity>() {};
        devices.appAllPointList(heater, points);
        assertEquals(2, points.await().total);
        assertEquals(60f, points.rows.get(1).getMaxValue(), 0f);
        cloud.addMarketService(heater, "Extended warranty");
        Got<TBDevice> serviced = new Got<TBDevice>() {};
        devices.getDeviceInfoHasService(device, serviced);
        assertEquals("Extended warranty", serviced.await().data.getMarketOpens().get(0).getServiceName());
        assertEquals(0, serviced.data.getMarketOpens().get(0).getOpen());

        cloud.addPanel(heater, "1.0.0", "https://panels.example/gq1-1.0.0.zip", false);
        cloud.addPanel(heater, "1.1.0", "https://panels.example/gq1-1.1.0.zip", true);
        // An empty product id adds a panel tied to no product; this is the one the base lookup at
        // the end returns.
        cloud.addPanel("", "0.9.0", "https://panels.example/base-0.9.0.zip", false);
        Got<PanelInfoEntity> preview = new Got<PanelInfoEntity>() {};
        // With 1.1.0 flagged true and 1.0.0 false, the preview lookup yields 1.1.0, while the
        // non-preview lookup and the 221 lookup both point to 1.0.0.
        devices.getPanelSelectedInfo(heater, preview);
        assertEquals("1.1.0", preview.await().data.getVersion());
        Got<PanelInfoEntity> released = new Got<PanelInfoEntity>() {};
        devices.getPanelSelectedInfoNonPreview(heater, released);
        assertEquals("1.0.0", released.await().data.getVersion());
        Got<RnVersionEntity> product = new Got<RnVersionEntity>() {};
        devices.getPanelRnVersion221(heater, product);
        assertEquals("https://panels.example/gq1-1.0.0.zip", product.await().data.getUrl());
        Got<RnVersionEntity> base = new Got<RnVersionEntity>() {};
        devices.getPanelRnVersion(base);
        assertEquals("0.9.0", base.await().data.getVersion());
    }
}
