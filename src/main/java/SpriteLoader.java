import javax.microedition.lcdui.Image;

/**
 * Cuts a level's tile sheet, /levels/<name>/<name>.png, into w x h cells row by row. Map code n
 * draws cell n - 1.
 */
final class SpriteLoader {

    static Image[] loadTiles(String levelName, short w, short h) throws java.io.IOException {
        Image sheet = Image.createImage("/levels/" + levelName + "/" + levelName + ".png");
        int columns = sheet.getWidth() / w;
        Image[] tiles = new Image[columns * (sheet.getHeight() / h)];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = Image.createImage(sheet, (i % columns) * w, (i / columns) * h, w, h, 0);
        }
        return tiles;
    }
}
