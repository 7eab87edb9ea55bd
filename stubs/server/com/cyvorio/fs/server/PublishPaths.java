package com.cyvorio.fs.server;

import com.cyvorio.fs.server.StandInServer.Member;
import com.cyvorio.fs.server.StandInServer.Notice;
import com.cyvorio.fs.server.StandInServer.Refusal;
import com.cyvorio.fs.server.StandInServer.Request;
import com.cyvorio.fs.server.StandInServer.SchoolClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stands in for the app server's publishing paths: the creates of oral homework, surveys, clock-in and poem
 * clock-in tasks (each stored as one {@link Notice} per class, with its request as the app sent it in
 * {@code Notice.body}), the clock-in templates and the poem catalogue. The templates and poems are the server's
 * own small data; their pictures, audio and video are files made here and served from the server's files map.
 */
final class PublishPaths {

    static final int TYPE_ORAL = 1;
    static final int TYPE_SURVEY = 2;
    static final int TYPE_CLOCK_IN = 5;
    static final int TYPE_POEM_CLOCK_IN = 6;

    static final String[] LEVELS = {"base", "normal", "hard"};

    /** The clock-in templates: {id, title, content}; each has the picture template-ID.png. */
    static final String[][] TEMPLATES = {
            {"1", "每日阅读", "今天读了哪本书？拍一张读书的照片，说说你最喜欢的一段。"},
            {"2", "每日运动", "跳绳、跑步或做操，记下今天运动了多久。"},
            {"3", "每日练字", "认真写一页字，拍照上传。"},
    };

    /** The poems: {poemId, poemName, author, level, grade, text}; each has the picture poem-ID.png. */
    static final String[][] POEMS = {
            {"101", "静夜思", "李白", "base", "1", "床前明月光，疑是地上霜。举头望明月，低头思故乡。"},
            {"102", "春晓", "孟浩然", "base", "1", "春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。"},
            {"103", "咏鹅", "骆宾王", "base", "1", "鹅，鹅，鹅，曲项向天歌。白毛浮绿水，红掌拨清波。"},
            {"201", "登鹳雀楼", "王之涣", "normal", "2", "白日依山尽，黄河入海流。欲穷千里目，更上一层楼。"},
            {"202", "悯农", "李绅", "normal", "2", "锄禾日当午，汗滴禾下土。谁知盘中餐，粒粒皆辛苦。"},
            {"203", "江雪", "柳宗元", "normal", "3", "千山鸟飞绝，万径人踪灭。孤舟蓑笠翁，独钓寒江雪。"},
            {"301", "望庐山瀑布", "李白", "hard", "3", "日照香炉生紫烟，遥看瀑布挂前川。飞流直下三千尺，疑是银河落九天。"},
            {"302", "枫桥夜泊", "张继", "hard", "4", "月落乌啼霜满天，江枫渔火对愁眠。姑苏城外寒山寺，夜半钟声到客船。"},
            {"303", "游子吟", "孟郊", "hard", "4", "慈母手中线，游子身上衣。临行密密缝，意恐迟迟归。谁言寸草心，报得三春晖。"},
    };

    static final String AUDIO = "poem-audio.wav";
    static final String VIDEO = "poem-video.mp4";

    private final StandInServer server;

    private PublishPaths(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        PublishPaths paths = new PublishPaths(server);
        server.route("/notice/oral/create-oralwork", true, "{\"noticeList\":[]}",
                r -> paths.create(r, TYPE_ORAL, "classId", "message"));
        server.route("/notice/survey/create-survey", true, "{\"noticeList\":[]}",
                r -> paths.create(r, TYPE_SURVEY, "classId", "message"));
        server.route("/notice/clock-in/create-clockin", true, "{\"noticeList\":[]}",
                r -> paths.create(r, TYPE_CLOCK_IN, "toClassId", "content"));
        server.route("/notice/clock-in-poem/create-clockin", true, "{\"noticeList\":[]}",
                r -> paths.create(r, TYPE_POEM_CLOCK_IN, "toClassId", "content"));
        server.route("/notice/clock-in/v2-get-template-list", true, "{\"templateList\":[]}", r -> templates());
        server.route("/notice/clock-in/search-poem", true, "{}", PublishPaths::searchPoem);
        server.route("/notice/clock-in-poem/poem", true, "{}", PublishPaths::poem);
    }

    /** Puts the pictures, audio and video of the templates and poems among the server's files. */
    static void putFiles(StandInServer server) {
        for (String[] template : TEMPLATES) {
            putFile(server, "template-" + template[0] + ".png", "image/png", png(0xFF8C42));
        }
        for (String[] poem : POEMS) {
            putFile(server, "poem-" + poem[0] + ".png", "image/png", png(0x4A90D9));
        }
        putFile(server, AUDIO, "audio/wav", silentWav());
        putFile(server, VIDEO, "video/mp4", greyMp4());
    }

    static void putFile(StandInServer server, String key, String type, byte[] bytes) {
        server.files.put(key, bytes);
        server.fileTypes.put(key, type);
    }

    static String fileUrl(String key) {
        return StandInServer.BASE_URL + "/files/" + key;
    }

    // ---------------------------------------------------------------- creates

    /**
     * One notice of the type per class in body[classKey] (a teacher of each), its content the body's
     * contentKey (the MC) as text; answers as normal-notice/create does.
     */
    Object create(Request r, int type, String classKey, String contentKey) throws Refusal, JSONException {
        JSONArray classIds = r.json.optJSONArray(classKey);
        if (classIds == null || classIds.length() == 0) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "请选择班级");
        }
        if (type == TYPE_POEM_CLOCK_IN && (r.json.optJSONArray("poemList") == null
                || r.json.optJSONArray("poemList").length() == 0)) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "请选择古诗");
        }
        List<SchoolClass> targets = new ArrayList<>();
        for (int i = 0; i < classIds.length(); i++) {
            SchoolClass schoolClass = server.classes.get(classIds.optInt(i));
            Member member = schoolClass == null ? null : schoolClass.member(r.user);
            if (member == null || member.roleType == 1) {
                throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "不能在该班级发布");
            }
            targets.add(schoolClass);
        }
        long now = StandInServer.now();
        long startTime = r.json.optLong("startTime") > 0 ? r.json.optLong("startTime") : now;
        long endTime = type == TYPE_CLOCK_IN || type == TYPE_POEM_CLOCK_IN
                ? clockInEnd(startTime, r.json.optInt("days"), r.json.optInt("frequencyType", 1),
                r.json.optString("customWeekDay"))
                : r.json.optLong("endTime");
        JSONArray created = new JSONArray();
        for (SchoolClass schoolClass : targets) {
            Notice notice = new Notice();
            notice.noticeId = server.nextNoticeId++;
            notice.type = type;
            notice.sender = r.user;
            notice.classId = schoolClass.classId;
            notice.content = r.json.opt(contentKey) == null ? "" : r.json.opt(contentKey).toString();
            notice.body = r.json;
            notice.createTime = now;
            notice.startTime = startTime;
            notice.endTime = endTime;
            server.notices.add(notice);
            created.put(new JSONObject().put("noticeId", String.valueOf(notice.noticeId))
                    .put("classId", String.valueOf(notice.classId)));
        }
        return new JSONObject().put("noticeList", created);
    }

    /**
     * The end (23:59:59) of the day of the last clock-in: days clock-in days from the start's day, every day
     * (frequency 1), every other day (2) or on the weekdays of customWeekDay ("1,3,7", 7 Sunday; 3).
     */
    static long clockInEnd(long startTime, int days, int frequencyType, String customWeekDay) {
        List<String> weekDays = Arrays.asList(customWeekDay.split(","));
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(startTime * 1000);
        int counted = 0;
        for (int index = 0; counted < Math.max(days, 1) && index < 3660; index++) {
            String weekDay = String.valueOf((day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
            if (frequencyType == 1 || (frequencyType == 2 && index % 2 == 0)
                    || (frequencyType == 3 && weekDays.contains(weekDay))) {
                counted++;
            }
            if (counted < Math.max(days, 1)) {
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        day.set(Calendar.SECOND, 59);
        return day.getTimeInMillis() / 1000;
    }

    // ---------------------------------------------------------------- templates and poems

    static Object templates() throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] template : TEMPLATES) {
            list.put(new JSONObject().put("id", template[0]).put("title", template[1])
                    .put("picUrl", fileUrl("template-" + template[0] + ".png")).put("content", template[2]));
        }
        return new JSONObject().put("content", "选择一个模板，或自定义一个打卡任务，每天提醒家长和孩子打卡。")
                .put("templateList", list);
    }

    /**
     * The catalogue by level, the first clockInDay poems (in catalogue order) checked; 0 checks none. Each
     * level's number is how many of its poems are checked; the default level follows the length (21 normal,
     * 28 hard, else base). The content's "n" stands for the count of chosen poems.
     */
    static Object searchPoem(Request r) throws JSONException {
        int clockInDay = StandInServer.parseInt(r.param("clockInDay"));
        JSONObject data = new JSONObject().put("title", "古诗打卡")
                .put("content", "每天诵读一首古诗，n首古诗陪孩子养成好习惯。")
                .put("defaultPosition", clockInDay >= 28 ? "hard" : clockInDay >= 21 ? "normal" : "base");
        int checked = 0;
        for (String level : LEVELS) {
            JSONArray list = new JSONArray();
            int number = 0;
            for (String[] poem : POEMS) {
                if (poem[3].equals(level)) {
                    boolean check = checked < clockInDay;
                    checked += check ? 1 : 0;
                    number += check ? 1 : 0;
                    list.put(poemItem(poem).put("isCheck", check ? 1 : 0));
                }
            }
            data.put(level, new JSONObject().put("number", number).put("list", list));
        }
        return data;
    }

    static JSONObject poemItem(String[] poem) throws JSONException {
        return new JSONObject().put("poemId", poem[0]).put("poemName", poem[1]).put("author", poem[2])
                .put("coverImg", fileUrl("poem-" + poem[0] + ".png")).put("videoUrl", fileUrl(VIDEO))
                .put("grade", StandInServer.parseInt(poem[4])).put("clockInDate", "");
    }

    /** A poem's page: the poet (type 1), the poem (2) and its explanation with the video (3). */
    static Object poem(Request r) throws Refusal, JSONException {
        String poemId = r.require("poemId");
        for (String[] poem : POEMS) {
            if (poem[0].equals(poemId)) {
                String cover = fileUrl("poem-" + poem[0] + ".png");
                JSONArray models = new JSONArray()
                        .put(new JSONObject().put("type", 1).put("media_type", 1).put("title", poem[2])
                                .put("author", poem[2]).put("text", poem[2] + "的诗").put("cover_image", cover)
                                .put("author_image", cover).put("audio_url", fileUrl(AUDIO)))
                        .put(new JSONObject().put("type", 2).put("media_type", 1).put("title", poem[1])
                                .put("author", poem[2]).put("text", poem[5]).put("cover_image", cover)
                                .put("audio_url", fileUrl(AUDIO)))
                        .put(new JSONObject().put("type", 3).put("media_type", 2).put("title", poem[1])
                                .put("text", poem[5]).put("cover_image", cover).put("video_url", fileUrl(VIDEO)));
                return new JSONObject().put("poem", new JSONObject().put("title", poem[1]).put("author", poem[2])
                        .put("models", models));
            }
        }
        throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "古诗不存在");
    }

    // ---------------------------------------------------------------- media

    /** A 16x16 PNG of one colour (0xRRGGBB). */
    static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** One second of silence: a WAV file of 8 kHz mono 16-bit PCM. */
    static byte[] silentWav() {
        int dataSize = 8000 * 2;
        return concat(ascii("RIFF"), le(36 + dataSize, 4), ascii("WAVEfmt "), le(16, 4), le(1, 2), le(1, 2),
                le(8000, 4), le(16000, 4), le(2, 2), le(16, 2), ascii("data"), le(dataSize, 4), new byte[dataSize]);
    }

    /**
     * A one-second MP4 of one 16x16 grey frame: H.264 baseline (an SPS, a PPS and an IDR slice of one I_PCM
     * macroblock, whose samples are written raw), in an ISO file of ftyp, mdat and moov.
     */
    static byte[] greyMp4() {
        Bits sps = new Bits().u(8, 66).u(8, 0xC0).u(8, 10).ue(0).ue(0).ue(2).ue(1).u(1, 0).ue(0).ue(0)
                .u(1, 1).u(1, 1).u(1, 0).u(1, 0);
        Bits pps = new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).se(0).se(0).se(0)
                .u(1, 0).u(1, 0).u(1, 0);
        Bits slice = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(0).u(1, 0).u(1, 0).se(0).ue(25).align();
        for (int i = 0; i < 256 + 2 * 64; i++) {
            slice.u(8, 0x80);
        }
        byte[] spsNal = sps.nal(0x67);
        byte[] ppsNal = pps.nal(0x68);
        byte[] sliceNal = slice.nal(0x65);
        byte[] sample = concat(be(sliceNal.length, 4), sliceNal);
        byte[] ftyp = box("ftyp", ascii("isom"), be(0x200, 4), ascii("isomiso2avc1mp41"));
        byte[] matrix = concat(be(0x10000, 4), be(0, 4), be(0, 4), be(0, 4), be(0x10000, 4), be(0, 4), be(0, 4),
                be(0, 4), be(0x40000000, 4));
        byte[] avcC = box("avcC", new byte[]{1, 66, (byte) 0xC0, 10, (byte) 0xFF, (byte) 0xE1},
                be(spsNal.length, 2), spsNal, new byte[]{1}, be(ppsNal.length, 2), ppsNal);
        byte[] avc1 = box("avc1", new byte[6], be(1, 2), new byte[16], be(16, 2), be(16, 2), be(0x480000, 4),
                be(0x480000, 4), be(0, 4), be(1, 2), new byte[32], be(0x18, 2), be(0xFFFF, 2), avcC);
        byte[] stbl = box("stbl", box("stsd", be(0, 4), be(1, 4), avc1), box("stts", be(0, 4), be(1, 4),
                be(1, 4), be(1000, 4)), box("stsc", be(0, 4), be(1, 4), be(1, 4), be(1, 4), be(1, 4)),
                box("stsz", be(0, 4), be(0, 4), be(1, 4), be(sample.length, 4)),
                box("stco", be(0, 4), be(1, 4), be(ftyp.length + 8, 4)));
        byte[] minf = box("minf", box("vmhd", be(1, 4), new byte[8]),
                box("dinf", box("dref", be(0, 4), be(1, 4), box("url ", be(1, 4)))), stbl);
        byte[] mdia = box("mdia", box("mdhd", be(0, 4), be(0, 4), be(0, 4), be(1000, 4), be(1000, 4),
                be(0x55C4, 2), be(0, 2)), box("hdlr", be(0, 4), be(0, 4), ascii("vide"), new byte[12],
                ascii("VideoHandler"), new byte[1]), minf);
        byte[] trak = box("trak", box("tkhd", be(3, 4), be(0, 4), be(0, 4), be(1, 4), be(0, 4), be(1000, 4),
                new byte[8], be(0, 2), be(0, 2), be(0, 2), be(0, 2), matrix, be(16 << 16, 4), be(16 << 16, 4)), mdia);
        byte[] moov = box("moov", box("mvhd", be(0, 4), be(0, 4), be(0, 4), be(1000, 4), be(1000, 4),
                be(0x10000, 4), be(0x100, 2), new byte[10], matrix, new byte[24], be(2, 4)), trak);
        return concat(ftyp, box("mdat", sample), moov);
    }

    /** An H.264 RBSP written bit by bit (fixed-width, Exp-Golomb). */
    static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits u(int width, int value) {
            for (int i = width - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int width = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(width - 1, 0).u(width, value + 1);
        }

        Bits se(int value) {
            return ue(value > 0 ? 2 * value - 1 : -2 * value);
        }

        Bits align() {
            while (count != 0) {
                u(1, 0);
            }
            return this;
        }

        /** Ends the RBSP (its stop bit, then zero bits); gives it as a NAL unit: the header byte, zero runs escaped. */
        byte[] nal(int header) {
            u(1, 1).align();
            ByteArrayOutputStream nal = new ByteArrayOutputStream();
            nal.write(header);
            int zeros = 0;
            for (byte b : out.toByteArray()) {
                if (zeros >= 2 && (b & 0xFF) <= 3) {
                    nal.write(3);
                    zeros = 0;
                }
                nal.write(b);
                zeros = b == 0 ? zeros + 1 : 0;
            }
            return nal.toByteArray();
        }
    }

    static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(be(body.length + 8, 4), ascii(type), body);
    }

    static byte[] be(int value, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (value >> (8 * (size - 1 - i)));
        }
        return bytes;
    }

    static byte[] le(int value, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    static byte[] ascii(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
