/*
 * Feeds server-shaped JSON envelopes to the app's parsers and checks that each value comes out of
 * the getter its screen reads. The ok helper wraps a data fragment in a success envelope with code
 * 10000, and day reduces parsed millisecond times to yyyy-MM-dd so dates can be compared as text.
 * Several tests pin non-obvious mappings: schedule rows stored in ImageModel fields, filtering of
 * inspection items, exclusive end dates moved back one day, and empty or missing arrays giving
 * empty lists.
 */
package com.teltedor.buildmanager.api.model;

import com.brasavik.common.util.DateUtils;
import com.teltedor.buildmanager.model.CityModel;
import com.teltedor.buildmanager.model.ImageModel;
import com.teltedor.buildmanager.model.ProjectBaseModel;
import com.teltedor.buildmanager.model.ProjectDetailModel;
import com.teltedor.buildmanager.model.InspectionItem;
import com.teltedor.buildmanager.model.StageModel;
import com.teltedor.buildmanager.model.TimeDisplayModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The parsers against the server's answers: each value lands where its screen reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * Fragments are written with single quotes, and every single quote becomes a double quote, so
     * no value passed here can contain an apostrophe.
     */
    private static String ok(String data) {
        return ("{'code':10000,'message':'ok','data':" + data + "}").replace('\'', '"');
    }

    /**
     * Formats through DateUtils with the pattern used in the assertions, so each check compares a
     * calendar day, not raw milliseconds.
     */
    private static String day(long millis) {
        return DateUtils.formatDate(millis, "yyyy-MM-dd");
    }

    @Test
    public void projectDetailFieldsLandWhereTheDetailScreenReadsThem() {
        // One full detail answer: the project, two stages, two schedule rows, the current stage,
        // share links and an attention count.
        ProjectDetailParser parser = new ProjectDetailParser(ok("{'project':{'id':101,'address':'文一路88号',"
                + "'block_name':'阳光花园','start_date':'2018-03-01','end_date':'2018-06-30','area':95,'status':1,"
                + "'stage_status':1,'create_time':'2018-02-20 10:00:00','username':'张三','mobile':'13800138000',"
                + "'site_name':'张三的工地','house_img':'http://h/101.jpg'},'inspection_status':0,"
                + "'stages':[{'id':1001,'name':'水电'},{'id':1002,'name':'泥木'}],"
                + "'schedule':[{'stage_name':'开工','start_date':'2018-03-01','end_date':'2018-03-01','stage_status':2,"
                + "'minus':'','images':['k1','k2','k3','k4']},{'stage_name':'水电','start_date':'2018-03-02',"
                + "'end_date':'2018-03-20','stage_status':1,'minus':'19','images':[]}],"
                + "'stage':{'id':1001,'name':'水电','status':1,'status_name':'施工中','plan_start_date':'2018-03-02',"
                + "'plan_end_date':'2018-03-20'},'shares':{'share_title':'直播','share_url':'http://s/101',"
                + "'live_url':'http://l/101','calendar_url':'http://c/101'},'current_stage':1,"
                + "'attention_proprietor_count':3}"));
        // The flat project fields map to getters under new names: username becomes the owner name,
        // and house_img the house image.
        ProjectDetailModel m = parser.getData();

        assertEquals(101, m.getProjectId());
        assertEquals("张三", m.getOwnerName());
        assertEquals("文一路88号", m.getAddress());
        assertEquals("阳光花园", m.getBlockName());
        assertEquals(95, m.getArea());
        assertEquals(1, m.getProgress());
        assertEquals("13800138000", m.getMobile());
        assertEquals("张三的工地", m.getSiteName());
        assertEquals("http://h/101.jpg", m.getHouseImage());
        assertEquals("2018-03-01", m.getStartDate());
        assertEquals("2018-06-30", m.getEndDate());
        // the current stage: name, status text, id, status
        assertEquals("水电", m.getStageName());
        assertEquals("施工中", m.getStatusText());
        assertEquals(1001, m.getStageId());
        assertEquals(1, m.getCurrentStageStatus());
        assertEquals(1, m.getCurrentStage());
        // attention_proprietor_count gives the attention count. calendar_url and the share title
        // and URL come from the shares object.
        assertEquals(3, m.getAttentionCount());
        assertEquals("http://c/101", m.getCalendarUrl());
        assertEquals("直播", m.getShareModel().getTitle());
        assertEquals("http://s/101", m.getShareModel().getUrl());
        assertEquals(2, m.getStages().size());

        // Schedule rows are stored as ImageModels with their fields moved. For the second row:
        // stage_name is in thumbUrl, start_date in url, end_date in title, minus in remark, and
        // sort is the row's index, 1.
        ImageModel row = m.getImages().get(1);
        assertEquals("水电", row.getThumbUrl());
        assertEquals("2018-03-02", row.getUrl());
        assertEquals("2018-03-20", row.getTitle());
        assertEquals("19", row.getRemark());
        assertEquals(1, row.getSort());
        // The first row's images array comes back as that row's tags, in order.
        assertArrayEquals(new String[]{"k1", "k2", "k3", "k4"}, m.getImages().get(0).getTags());
    }

    @Test
    public void projectListReadsItemsAndTheNextPageFlag() {
        // One card fragment is used for every item, so both list entries carry the same values.
        String item = "{'id':101,'address':'文一路88号','block_name':'阳光花园','start_date':'2018-03-01',"
                + "'end_date':'2018-06-30','area':95,'status':1,'stage_status':1,'stage_status_name':'水电施工中',"
                + "'status_name':'施工中','create_time':'2018-02-20 10:00:00','house_img':'http://h/101.jpg',"
                + "'site_name':'张三的工地'}";
        // pager.next of 1 sets hasNext. Below, 0 clears it, and an empty items array gives an
        // empty list.
        ProjectListParser parser = new ProjectListParser(ok("{'items':[" + item + "," + item + "],'pager':{'next':1}}"));
        assertEquals(2, parser.getList().size());
        assertTrue(parser.hasNext);

        // stage_status_name and status_name land in separate getters and must not be swapped.
        ProjectBaseModel card = parser.getList().get(0);
        assertEquals(101, card.getProjectId());
        assertEquals("张三的工地", card.getSiteName());
        assertEquals("水电施工中", card.getStageStatusName());
        assertEquals("施工中", card.getStatusName());
        assertEquals(95, card.getArea());
        assertEquals("阳光花园", card.getBlockName());
        assertEquals("文一路88号", card.getAddress());
        assertEquals("http://h/101.jpg", card.getHouseImage());

        assertFalse(new ProjectListParser(ok("{'items':[" + item + "],'pager':{'next':0}}")).hasNext);
        assertTrue(new ProjectListParser(ok("{'items':[],'pager':{'next':0}}")).getList().isEmpty());
    }

    @Test
    public void inspectionItemsAreFilteredToUnfinishedOnRequest() {
        // Three items with status 0, 2 and 1; the inspection carries total_num 12 and remain_num
        // 2.
        String json = ok("{'inspection':{'id':501,'name':'水电隐蔽验收','total_num':12,'remain_num':2},"
                + "'stage':{'id':1001,'name':'水电','stage_status':1},'inspecitems':["
                + "{'id':9001,'name':'强弱电间距','modify_time':'2018-03-10 15:00:00','status':0,'status_display':'未验收'},"
                + "{'id':9002,'name':'水管打压','modify_time':'2018-03-10 15:05:00','status':2,'status_display':'合格'},"
                + "{'id':9003,'name':'开关插座','modify_time':'2018-03-10 15:10:00','status':1,'status_display':'不合格'}]}");

        // With the flag true, the status-2 item (9002) is dropped and the other two keep their
        // order. With false, all three remain.
        InspectionDetailParser active = new InspectionDetailParser(json, true);
        List<InspectionItem> items = active.getList();
        assertEquals(2, items.size());
        assertEquals(9001, items.get(0).getItemId());
        assertEquals(9003, items.get(1).getItemId());
        assertEquals("开关插座", items.get(1).getName());
        assertEquals("2018-03-10 15:10:00", items.get(1).getModifyTime());
        assertEquals(1, items.get(1).getStatus());

        assertEquals(3, new InspectionDetailParser(json, false).getList().size());
        // total_num is read as the page count and remain_num as the count.
        assertEquals(501, active.getInspection().getId());
        assertEquals("水电隐蔽验收", active.getInspection().getName());
        assertEquals(12, active.getInspection().getPages());
        assertEquals(2, active.getInspection().getCount());
    }

    @Test
    public void scheduleEndsAreExclusiveAndComeBackOneDayEarlier() {
        // Plan end dates are exclusive and come back one day earlier: 2018-07-01 00:00 gives
        // 2018-06-30, and 2018-05-01 gives 2018-04-30. Start dates are kept as sent.
        ProjectScheduleResult result = new ProjectScheduleResult(ok("{'project_date':{'start_date':'2018-03-01 00:00:00',"
                + "'end_date':'2018-07-01 00:00:00'},'stage_dates':["
                + "{'id':1001,'name':'水电','status':1,'plan_start_date':'2018-03-02 00:00:00','plan_end_date':'2018-03-21 00:00:00'},"
                + "{'id':1002,'name':'泥木','status':0,'plan_start_date':'2018-03-21 00:00:00','plan_end_date':'2018-05-01 00:00:00'}]}"));
        assertEquals("2018-03-01", day(result.startTime));
        assertEquals("2018-06-30", day(result.endTime));

        StageModel stage = result.getList().get(1);
        assertEquals(1002, stage.getStageId());
        assertEquals("泥木", stage.getName());
        assertEquals(0, stage.getStatus());
        assertEquals("2018-03-21", day(stage.getPlanStart()));
        assertEquals("2018-04-30", day(stage.getPlanEnd()));
        // The first stage's end, 2018-03-21, likewise becomes 2018-03-20, one day before the
        // second stage's start.
        assertEquals("2018-03-20", day(result.getList().get(0).getPlanEnd()));
    }

    @Test
    public void aScheduleWithoutItsDatesParsesToAnEmptyList() {
        // A success envelope with no project_date or stage_dates keeps code 10000 and yields an
        // empty list.
        ProjectScheduleResult result = new ProjectScheduleResult(ok("{}"));
        assertEquals(10000, result.getCode());
        assertTrue(result.getList().isEmpty());
    }

    @Test
    public void stageImagesWithoutADataArrayParseToAnEmptyList() {
        // With no data array, the parser still reports code 10000 and returns an empty list.
        StageImageParser parser = new StageImageParser(ok("{}"));
        assertEquals(10000, parser.getCode());
        assertTrue(parser.getList().isEmpty());
    }

    @Test
    public void aRoomWithoutPhotosParsesToAnEmptyRoom() {
        // A room named without a photo list still produces one entry, and that entry is empty.
        RoomPhotoParser parser = new RoomPhotoParser(ok("[{'room_name':'客厅'}]"));
        assertEquals(1, parser.getList().size());
        assertTrue(parser.getList().get(0).isEmpty());
    }

    @Test
    public void citiesWithoutProvincesParseToAnEmptyList() {
        // A body with no provinces key gives an empty city list.
        assertTrue(CityParser.parseCities("{}").isEmpty());
    }

    @Test
    public void aCityWithoutASlugSortsAfterTheLettered() {
        // The city with an empty slug is listed first but must sort after the one whose slug is a
        // word.
        List<CityModel> cities = CityParser.parseCities(("{'provinces':[{'provinceName':'浙江','cities':["
                + "{'cityCode':'0570','citySlug':'','cityName':'衢州'},"
                + "{'cityCode':'0571','citySlug':'hangzhou','cityName':'杭州'}]}]}").replace('\'', '"'));
        assertEquals("杭州", cities.get(0).getCityName());
        assertEquals("衢州", cities.get(1).getCityName());
    }

    @Test
    public void contactListCountsAndLeads() {
        // The two counts come from the top-level sizes, not from the length of the list: 3 and 1
        // against a single lead.
        ContactListParser parser = new ContactListParser(ok("{'contact_size':3,'un_contact_size':1,'list':["
                + "{'id':77,'create_time':'2018-03-05 12:00:00','user_name':'王五','mobile':'13900139000',"
                + "'head_img_url':'http://h/77.jpg'}]}"));
        assertEquals(3, parser.getContactSize());
        assertEquals(1, parser.getUnContactSize());

        // Lead fields move: user_name goes to detail, mobile to title, head_img_url to note, and
        // id to itemId.
        TimeDisplayModel lead = parser.getList().get(0);
        assertEquals(77, lead.getItemId());
        assertEquals("王五", lead.getDetail());
        assertEquals("13900139000", lead.getTitle());
        assertEquals("http://h/77.jpg", lead.getNote());

        // An empty list array parses to an empty list.
        assertTrue(new ContactListParser(ok("{'contact_size':0,'un_contact_size':0,'list':[]}")).getList().isEmpty());
    }
}
