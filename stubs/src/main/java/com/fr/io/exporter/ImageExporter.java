// Stand-in for the host's image exporter: the text lines drawn on a white image in a fixed-width font (png, jpg ...); no layout.
package com.fr.io.exporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;

public class ImageExporter extends LineExporter {

    private String format;

    public ImageExporter(String format) {
        this.format = format;
    }

    protected void writeLines(OutputStream out, List<String> lines) throws Exception {
        int width = 1;
        for (int i = 0; i < lines.size(); i++) {
            width = Math.max(width, lines.get(i).replace("\t", "    ").length());
        }
        BufferedImage image = new BufferedImage(width * 8 + 20, lines.size() * 16 + 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(lines.get(i).replace("\t", "    "), 10, i * 16 + 24);
        }
        g.dispose();
        ImageIO.write(image, format, out);
    }
}
