/*
 * Manages the current stage's SavePoint objects. spawnLevel clears the list and adds the stage's
 * entries from rows of {x, y, type}. Each drawObjects call first runs update, which removes
 * inactive objects and marks the stage cleared once no type 1 object remains, then draws those
 * that overlap the camera view.
 */
import javax.microedition.lcdui.Graphics;

public class StageLayer extends EntityList {
    private boolean stageCleared = false;

    public StageLayer() {
        SavePoint.loadIcon();
    }

    public void spawnLevel() {
        clear();
        // Only stages 2, 4, 7, 8 and 9 have an entry. Any other stage spawns nothing, so its first
        // update already marks it cleared.
        int[][] spawns = null;
        switch (game.stage) {
            case 2:
                spawns = new int[][]{{48, 272, 1}};
                break;
            case 4:
                spawns = new int[][]{{176, 384, 1}};
                break;
            case 7:
                spawns = new int[][]{{432, 304, 1}};
                break;
            case 8:
                spawns = new int[][]{{432, 320, 1}};
                break;
            case 9:
                spawns = new int[][]{{432, 224, 1}};
                break;
        }
        if (spawns != null && spawns.length > 0) for (int i = 0; i < spawns.length; i++) addEntry(spawns[i][0], spawns[i][1], spawns[i][2]);
        stageCleared = false;
    }

    public void addEntry(int px, int py, int type) {
        add(new SavePoint(px, py, type));
    }

    public void update() {
        int flagCount = 0;
        int i = 0;
        while (i < size()) {
            SavePoint sp = (SavePoint) get(i);
            sp.update();
            if (sp.active) {
                if (sp.type == 1) flagCount++;
                i++;
            } else removeAt(i);
        }
        // stageCleared is never reset here; only the next spawnLevel sets it back to false.
        if (flagCount == 0) stageCleared = true;
    }

    public void drawObjects(Graphics g) {
        update();
        for (int i = 0; i < size(); i++) {
            SavePoint sp = (SavePoint) get(i);
            if (game.camera.overlapsView(sp)) sp.draw(g);
        }
    }

    public boolean isStageCleared() {
        return stageCleared;
    }
}
