/*
 * Turns a book directory into flat structures. collectPerformances flattens a tree of
 * UnitPerformance items into a list of sections, where each section holds nodes and each node
 * holds group and link items. parseUnits reads JSON into a BookDirectoryInfo and walks its
 * BookChild tree into BookUnit objects, each holding BookSection.Node entries with their groups.
 * The buildNodes walk carries the current unit and node down the recursion, and getOrCreateUnit,
 * getOrCreateNode and addGroup mutate those shared objects while joining url segments with
 * File.separator into relative paths.
 */
package cn.alnora.commonsdk.utils;

import android.text.TextUtils;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.entity.UnitPerformance;
import cn.alnora.commonsdk.entity.book.BookChild;
import cn.alnora.commonsdk.entity.book.BookDirectoryInfo;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookUnitBuilder {
    /**
     * Url given to the root unit when cards appear outside any cardgroup; getOrCreateUnit sets it
     * only while that unit's url is still null, so the root unit is registered once.
     */
    private static final String DEFAULT_UNIT_URL = "u0";
    private static final String CARD_GROUP_ROLE = "cardgroup";
    private static final String CARD_ROLE = "card";
    private static final String LOG_TAG = "h";

    /* 将 tree 形式表现数据转换成 list 表现形式 */
    public static void collectPerformances(List<UnitPerformance> performances, List<UnitPerformance> result, UnitPerformance parentSection, UnitPerformance parentNode) {
        // Walks depth first. A section is cloned into result and its children are collected under
        // the clone. Node, group and link items outside a section get a new section appended to
        // result. Items with any other role are skipped together with their children.
        if (performances == null) {
            return;
        }
        for (UnitPerformance perf : performances) {
            if ("section".equals(perf.role)) {
                // section
                UnitPerformance temp = addPerformance(perf, result, "section");
                // Recursion reads the original perf.children, not temp.children, because
                // addPerformance gave the clone a fresh empty list; parentNode is reset so the
                // first item inside the section starts its own node.
                collectPerformances(perf.children, result, temp, null);
                // node / group / link
            } else if ("node".equals(perf.role) || "group".equals(perf.role) || "link".equals(perf.role)) {
                // Section and node are locals, so with no parent each such item gets its own new
                // section and node: two top-level links yield two sections with one node each.
                UnitPerformance section = parentSection;
                if (section == null) {
                    section = addPerformance(null, result, "section");
                }
                UnitPerformance node = parentNode;
                if (node == null) {
                    // A node item becomes a clone of itself; a group or link with no parent node
                    // gets a synthetic item with role node.
                    node = addPerformance("node".equals(perf.role) ? perf : null, section.children, "node");
                }

                if ("node".equals(perf.role)) {
                    // Children of a node are collected into the same section and node, so nested
                    // nodes merge into the outer one and their groups and links land in its
                    // children.
                    collectPerformances(perf.children, result, section, node);
                } else {
                    // Group and link items are added as the original objects, not as clones.
                    node.children.add(perf);
                }
            }
        }
    }

    /**
     * Clones source, or creates an empty item with the given role when source is null. It always
     * gives the item a new children list before appending it to result, so the caller can fill
     * that list.
     */
    private static UnitPerformance addPerformance(UnitPerformance source, List<UnitPerformance> result, String role) {
        UnitPerformance performance;
        if (source == null) {
            performance = new UnitPerformance();
            performance.role = role;
        } else {
            performance = source.clone();
        }
        performance.children = new ArrayList<>();
        result.add(performance);
        return performance;
    }


    /**
     * Null or empty content returns null; otherwise the JSON is parsed as BookDirectoryInfo and
     * converted by buildUnits.
     */
    public static List<BookUnit> parseUnits(String content) {
        // 判空
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // 读取数据
        BookDirectoryInfo bookDirectoryInfo = JsonUtils.fromJson(content, BookDirectoryInfo.class);
        // 转换目录为更易使用的 BookUnit 形式
        return buildUnits(bookDirectoryInfo);
    }

    /* 转换目录 */
    private static List<BookUnit> buildUnits(BookDirectoryInfo info) {
        long start = System.currentTimeMillis();
        List<BookUnit> units = new ArrayList<>();
        // Root unit for cards that are not inside any cardgroup; it enters units only when
        // getOrCreateUnit first meets such a card.
        BookUnit currentUnit = new BookUnit();

        buildNodes(info.units, units, currentUnit, null);

        long end = System.currentTimeMillis();
        LogUtils.verboseWithTag(LOG_TAG, " recursion create unit used time " + (end - start));

        // set nodes sort.
        for (int i = 0; i < units.size(); i++) {
            for (int j = 0; j < units.get(i).nodes.size(); j++) {
                units.get(i).nodes.get(j).sort = j;
            }
        }
        return units;
    }


    /* 递归完成 BookUnit 的填充 */
    private static void buildNodes(List<BookChild> rawNodes, List<BookUnit> units, BookUnit currentUnit, BookSection.Node node) {
        if (rawNodes == null || rawNodes.size() <= 0) {
            return;
        }

        // The parent path is read once before the loop, so siblings each extend the same parent
        // path: with parent path a and node children b then c, the shared node ends with
        // joinNodeUrl a/c, not a/b/c.
        String joinNodeUrl = node != null ? node.joinNodeUrl : null;
        for (int i = 0; i < rawNodes.size(); i++) {
            // Cardgroup and card are read from tags.role, while node, group and link come from
            // rawNode.role. A cardgroup starts a new unit with sort i, and a card becomes a node
            // appended to the current unit. A node only extends the path passed down, group and
            // link items become groups of the current node, and any other item passes its children
            // through.
            BookChild rawNode = rawNodes.get(i);

            // 进入使用角色判断
            if (rawNode.tags != null && CARD_GROUP_ROLE.equals(rawNode.tags.role)) {
                // 1. cardgroup 角色：新建一个 BookUnit

                BookUnit filterBookUnit = getOrCreateUnit(units, null, rawNode, i);
                // 继续遍历并填充当前 filterBookUnit
                buildNodes(rawNode.children, units, filterBookUnit, null);
            } else if (rawNode.tags != null && CARD_ROLE.equals(rawNode.tags.role)) {
                // 2. card 角色：生成一个 bookNode 并加入当前 bookUnit

                // 获取或创建当前 bookUnit 对象
                BookUnit bookUnit = getOrCreateUnit(units, currentUnit, null, i);
                // 获取或创建当前 bookNode 对象
                BookSection.Node bookNode = getOrCreateNode(node, rawNode, joinNodeUrl, i);
                // 将 bookNode 添加到 bookUnit nodes 列表
                bookUnit.nodes.add(bookNode);

                // 将数据填充进入最终的 bookNode
                bookNode.url = rawNode.url;
                bookNode.name = rawNode.name;
                bookNode.desc = rawNode.desc;
                // A null or empty duration becomes 0; any other value must be a decimal integer,
                // or parseInt throws NumberFormatException and the whole parse fails.
                bookNode.suggestedDuration = TextUtils.isEmpty(rawNode.suggestedDuration) ? 0 : Integer.parseInt(rawNode.suggestedDuration);
                bookNode.image = rawNode.image;
                // tags is non-null here because the card branch already read tags.role.
                bookNode.cardId = rawNode.tags.card_id;

                // 继续遍历并填充 bookNode
                buildNodes(rawNode.children, units, bookUnit, bookNode);
            } else if ("node".equals(rawNode.role)) {
                // 3. node 角色

                BookSection.Node bookNode = getOrCreateNode(node, rawNode, joinNodeUrl, i);
                // The node created or reused here is passed down so that group and link children
                // attach to it.
                buildNodes(rawNode.children, units, currentUnit, bookNode);

            } else if ("group".equals(rawNode.role) || "link".equals(rawNode.role)) {
                // 4. group/link 角色：添加到当前 node 的 groups
                addGroup(currentUnit, node, rawNode, joinNodeUrl);
            } else {
                // 上述 4 个角色之外的角色，继续遍历其子节点
                buildNodes(rawNode.children, units, currentUnit, node);
            }
        }
    }

    /* 获取或创建 BookUnit 对象 */
    private static BookUnit getOrCreateUnit(List<BookUnit> units, BookUnit currentUnit, BookChild rawNode, int i) {
        // With no current unit a new one is built. With rawNode it is filled from the cardgroup,
        // given sort i and added to units; without rawNode it is returned without being added.
        BookUnit bookUnit = currentUnit;
        if (bookUnit == null) {// 新建 Unit

            bookUnit = new BookUnit();
            bookUnit.nodes = new ArrayList<>();

            if (rawNode == null) {
                return bookUnit;
            }
            bookUnit.name = rawNode.name;
            bookUnit.url = rawNode.url;
            bookUnit.image = rawNode.image;
            bookUnit.sort = i;
            units.add(bookUnit);
            List<String> groupId = rawNode.tags.card_group_id;
            // Only the first cardgroup id is kept; a null or empty list leaves cardGroupId unset.
            if (groupId != null && groupId.size() > 0) {
                bookUnit.cardGroupId = rawNode.tags.card_group_id.get(0);
            }
        } else if (bookUnit.url == null) {// 该条件成立为生成虚拟 Unit
            // A current unit without a url is the root from buildUnits. It becomes the virtual
            // unit u0 with sort 0 and is added once, because its url is set here.
            bookUnit.url = DEFAULT_UNIT_URL;
            bookUnit.nodes = new ArrayList<>();
            bookUnit.sort = 0;
            units.add(bookUnit);
        }
        return bookUnit;
    }

    /* 获取或创建 BookSection.Node 对象 */
    private static BookSection.Node getOrCreateNode(BookSection.Node node, BookChild rawNode, String joinNodeUrl, int i) {
        // An existing node is reused and mutated rather than copied, so a card under a node shares
        // that object; only a new node gets sort i and an empty groups list.
        BookSection.Node bookNode = node;
        if (bookNode == null) {
            bookNode = new BookSection.Node();
            bookNode.groups = new ArrayList<>();
            bookNode.sort = i;
        }

        // A null parent path gives the raw url alone; otherwise the url is appended, so a and b
        // give a/b.
        bookNode.joinNodeUrl = joinNodeUrl == null ? rawNode.url : joinNodeUrl.concat(File.separator).concat(rawNode.url);
        return bookNode;
    }

    /* 添加 BookSection.Group 对象 */
    private static void addGroup(BookUnit currentUnit, BookSection.Node node, BookChild rawNode, String joinNodeUrl) {
        // Groups met outside any node or unit are dropped without notice.
        if (currentUnit != null && node != null) {
            BookSection.Group group = new BookSection.Group();
            group.name = rawNode.name;
            group.url = rawNode.url;
            // joinUrl is prefixed with the unit url when the unit has one: unit u0, node path
            // n1/n2 and group url g give u0/n1/n2/g; without a unit url the result is n1/n2/g.
            group.tabType = rawNode.tab_type;
            // joinUrl 为资源的相对路径
            group.joinUrl = currentUnit.url == null ?
                    joinNodeUrl.concat(File.separator).concat(rawNode.url) :
                    currentUnit.url.concat(File.separator).concat(joinNodeUrl).concat(File.separator).concat(rawNode.url);
            node.groups.add(group);
        }
    }

    /**
     * 处理课件文件路径，返回可使用路径
     *
     * @param bookPath      书籍路径
     * @param coursewareUrl 课件地址
     * @return 拼接后的路径，任一参数为空时返回空字符串
     */
    public static String buildCoursewarePath(String bookPath, String coursewareUrl) {
        // A null or empty part yields an empty string, never null; otherwise book and x give
        // book/courseware/x.
        if (TextUtils.isEmpty(bookPath) || TextUtils.isEmpty(coursewareUrl)) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(bookPath).append(File.separator)
                    .append(COURSEWARE_DIR).append(File.separator)
                    .append(coursewareUrl);
            return sb.toString();
        }
    }

    /**
     * Compile-time constant, so its use above this declaration already sees the value.
     */
    private static final String COURSEWARE_DIR = "courseware";
}
