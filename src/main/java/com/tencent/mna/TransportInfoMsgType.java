package com.tencent.mna;

/**
 * Message type codes grouped by hundreds: 1xx for app lifecycle, user and server setup, 2xx for
 * match events, 3xx for battle royale events. Each value is unique, and a new code should go in
 * its group's range without reusing a number. These are compile-time constants in an interface, so
 * Java copies the values into any class that reads them. Changing a number therefore needs every
 * caller recompiled, or old and new code will disagree on the code.
 */
public interface TransportInfoMsgType {
    // 速度开始抓点
    public final static int MNA_MSG_TYPE_START_SPEED = 101;
    // 速度结束抓点
    public final static int MNA_MSG_TYPE_END_SPEED = 102;
    // 移动操作点击
    public final static int MNA_MSG_TYPE_FPS_MOVE_CLICK = 103;
    // 游戏场景加载完成时间点
    public final static int MNA_MSG_TYPE_MAP_LOADED = 104;
    // 游戏前APP切到前台时间点
    public final static int MNA_MSG_TYPE_ON_FOREGROUND = 105;
    // 游戏前APP切到后台时间点
    public final static int MNA_MSG_TYPE_ON_BACKGROUND = 106;
    // application退出时间点
    public final static int MNA_MSG_TYPE_APPLICATION_QUITED = 107;
    // 设置用户名
    public final static int MNA_MSG_TYPE_USER_NAME = 108;
    // 设置用户openid
    public final static int MNA_MSG_TYPE_USER_NAME_WITH_USER_ID = 109;
    // 设置游戏服务器ip
    public final static int MNA_MSG_TYPE_SET_GAME_IP = 110;

    // 匹配即将开始
    public final static int MNA_MSG_TYPE_APP_ENTER_PVP_IN_30_SECONDS = 111;

    //游戏包体更新状态及版本号
    public final static int MNA_MSG_TYPE_RES_UPDATE_VERSION_CONTENT = 112;

    // ==================== 开始对局相关 ====================
    public final static int MNA_MSG_TYPE_PVP_MATCHED = 201;
    //开始对局。匹配记载完毕。进入竞技场展示页
    public final static int MNA_MSG_TYPE_HERO_AT_BIRTH_PLACE_BORN = 202;
    //开始复活 开始复活倒计时
    public final static int MNA_MSG_TYPE_COUNTDOWN_TO_RESURRECTION_BEGAN = 203;
    //敌方大招到达四级
    public final static int MNA_MSG_TYPE_ENEMIES_LEVEL_4_REACHED = 204;
    //好友邀请组队结果
    public final static int MNA_MSG_TYPE_WZ_FRIENDS_INVITED = 205;
    //吃鸡/荒野提供的游戏模式
    public final static int MNA_MSG_TYPE_GAME_MODE = 206;
    //吃鸡 队伍combined数据，组队需求 分别表示（自己，自己的队友， 地方的队友 ）
    public final static int MNA_MSG_TYPE_MAP_LOAD_WITH_ALL_OPENID = 207;
    //pvp开始 组队需求 分别表示（自己，自己的队友， 地方的队友 ）
    public final static int MNA_MSG_TYPE_PVP_MATCH_WITH_ALL_USER_ID = 208;
    //pvp 房间信息 //pvp 房间信息， 自己，自己的队友
    public final static int MNA_MSG_TYPE_PVP_ROOM_WITH_ALL_USER_ID = 209;
    // 对局结束
    public final static int MNA_MSG_TYPE_PVP_RESULT = 210;
    //属性 打开显示自己攻防
    public final static int MNA_MSG_TYPE_PROPERTY_OPEN = 211;
    //使用流量 网络流量使用 0 wifi 1 mobil 2 unknown
    public final static int MNA_MSG_TYPE_USE_WIFI_MOBILE = 212;

    //pvp开始 组队需求，依次为：左方-左方英雄 左方-中路英雄 左方-打野英雄 左方-对抗路英雄 左方-射手英雄 左方-辅助英雄 右方-辅助英雄 右方-射手英雄 右方-对抗路英雄 右方-打野英雄 右方-中路英雄 右方-左方英雄
    public final static int MNA_MSG_TYPE_PVP_START_WITH_ALL_HEROES = 213;
    //到达4级
    public final static int MNA_MSG_TYPE_ALLIANCE_LEVEL_4_REACHED = 214;
    //开始复活
    public final static int MNA_MSG_TYPE_ALLIANCE_RESURRECTION_BEGAN = 215;
    //点杀、经济差大于10000
    public final static int MNA_MSG_TYPE_ALLIANCE_HIT_TO_KILL_AND_ECONOMY = 216;
    //副本放大招
    public final static int MNA_MSG_TYPE_ALLIANCE_ULTI_USED = 217;
    //大招就绪
    public final static int MNA_MSG_TYPE_ALLIANCE_ULTI_READY = 218;
    //特殊装备
    public final static int MNA_MSG_TYPE_ALLIANCE_SPECIAL_EQUIP = 219;
    //自已连杀
    public final static int MNA_MSG_TYPE_SELF_MULTIPLE_KILL = 220;
    //击杀大龙
    public final static int MNA_MSG_TYPE_ALLIANCE_KILL_THE_DRAGON = 221;
    //遭受攻击
    public final static int MNA_MSG_TYPE_BASE_BEING_ATTACKED = 222;
    // pvp开始 队伍数据，依次为 自己-自己的英雄, 自己的队友上-队友的英雄，自己的队友下-队友的英雄，地方1上-敌方的英雄，敌方1下-敌方的英雄
    public final static int MNA_MSG_TYPE_PVP_START_SELECT_HERO = 223;

    // ==================== 大逃杀相关 ====================
    //开始坠机
    public final static int MNA_MSG_TYPE_ON_AIRPLANE = 301;
    //开始跳伞
    public final static int MNA_MSG_TYPE_ON_GROUND = 302;
    //进入轰炸区
    public final static int MNA_MSG_TYPE_IN_BOMBING_AREA = 303;
    //进入毒圈
    public final static int MNA_MSG_TYPE_ON_NARROW_ZONE = 304;

    //好朋友邀请组队结果
    public final static int MNA_MSG_TYPE_HPJY_FRIENDS_INVITED = 305;

}
